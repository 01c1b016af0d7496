/*
 * Builds the example repository as a Builder<MelvonixRepo>. build maps two relative paths to
 * workflow YAML texts: a build run on pushes and pull requests, and a publish run on tags.
 */
import io.melvonix.plugin.Builder;
import io.melvonix.plugin.MelvonixRepo;
import java.util.Map;

/**
 * Builds this repository's files: two GitHub workflows.
 */
public class Melvonix implements Builder<MelvonixRepo> {

    @Override
    public MelvonixRepo build() {
        // Text blocks strip the shared indentation, so the YAML starts at column zero and ends
        // with a newline. Map.of throws IllegalArgumentException if a path is repeated.
        return new MelvonixRepo(Map.of(
            ".github/workflows/build.yml", """
                name: Build
                on: [push, pull_request]
                jobs:
                  build:
                    runs-on: ubuntu-latest
                    steps:
                      - uses: actions/checkout@v4
                      - run: ./gradlew build
                """,
            ".github/workflows/release.yml", """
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
                """));
    }
}
