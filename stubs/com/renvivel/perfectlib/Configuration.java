// Stand-in for the try-on SDK's init configuration (not served): the values the app's builder sets.
package com.renvivel.perfectlib;

public final class Configuration {
    final Path configFile;
    final PerfectLib.ModelPath modelPath;
    final Path preloadPath;
    final boolean mappingMode;
    final String userId;

    private Configuration(Builder b) {
        configFile = b.configFile;
        modelPath = b.modelPath;
        preloadPath = b.preloadPath;
        mappingMode = b.mappingMode;
        userId = b.userId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Path configFile;
        private PerfectLib.ModelPath modelPath;
        private Path preloadPath;
        private boolean mappingMode;
        private String userId;

        public Builder setConfigFile(Path path) {
            configFile = path;
            return this;
        }

        public Builder setModelPath(PerfectLib.ModelPath path) {
            modelPath = path;
            return this;
        }

        public Builder setPreloadPath(Path path) {
            preloadPath = path;
            return this;
        }

        public Builder setMappingMode(boolean mapping) {
            mappingMode = mapping;
            return this;
        }

        public Builder setUserId(String id) {
            userId = id;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
