/*
 * Gives one workflow, as a lambda Renderable, that builds the project on every push and pull
 * request.
 */
import io.melvonix.github.WorkflowBuilder;
import io.melvonix.github.util.Renderable;
import java.util.List;

public class BuildWorkflow implements WorkflowBuilder {

    @Override
    public List<Renderable> toWorkflows() {
        // This step uses the composite action that SetupAction exports under
        // .github/actions/SetupAction.
        return List.of(() -> """
            name: Build
            on: [push, pull_request]
            jobs:
              build:
                runs-on: ubuntu-latest
                steps:
                  - uses: actions/checkout@v4
                  - uses: ./.github/actions/SetupAction
                  - run: ./gradlew build
            """);
    }
}
