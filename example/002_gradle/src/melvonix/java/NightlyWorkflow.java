/*
 * A scheduled workflow that is marked @Draft, so the export writes no file for it.
 */
import io.melvonix.github.Draft;
import io.melvonix.github.WorkflowBuilder;
import io.melvonix.github.util.Renderable;
import java.util.List;

/**
 * Not finished: the export skips it.
 */
@Draft
public class NightlyWorkflow implements WorkflowBuilder {

    @Override
    public List<Renderable> toWorkflows() {
        // GitHub reads cron in UTC, so this means daily at 02:00 UTC.
        return List.of(() -> """
            name: Nightly
            on:
              schedule:
                - cron: '0 2 * * *'
            """);
    }
}
