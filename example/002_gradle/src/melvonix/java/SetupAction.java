/*
 * Gives one composite action that installs Temurin Java 17; BuildWorkflow refers to it by the
 * SetupAction directory name.
 */
import io.melvonix.github.ActionBuilder;
import io.melvonix.github.util.Renderable;
import java.util.List;

public class SetupAction implements ActionBuilder {

    @Override
    public List<Renderable> toActions() {
        // The version is quoted so that YAML reads it as a string rather than a number.
        return List.of(() -> """
            name: Setup
            description: Sets up Java 17
            runs:
              using: composite
              steps:
                - uses: actions/setup-java@v4
                  with:
                    distribution: temurin
                    java-version: '17'
            """);
    }
}
