/*
 * Gives one workflow that publishes the project when a tag is pushed.
 */
import io.melvonix.github.WorkflowBuilder;
import io.melvonix.github.util.Renderable;
import java.util.List;

public class ReleaseWorkflow implements WorkflowBuilder {

    @Override
    public List<Renderable> toWorkflows() {
        // The pattern 'v*' matches any tag beginning with v, for example v1.2.0; pushes without a
        // tag don't trigger it.
        return List.of(() -> """
            name: Release
            on:
              push:
                tags: ['v*']
            jobs:
              release:
                runs-on: ubuntu-latest
                steps:
                  - uses: actions/checkout@v4
                  - run: ./gradlew publish
            """);
    }
}
