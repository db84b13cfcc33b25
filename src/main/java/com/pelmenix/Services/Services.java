/*
 * Hands out the service object for a module and one shared Gson that reads and writes only fields
 * annotated with @SerializedName.
 */
package com.pelmenix.Services;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class Services {

    private static Gson gson;

    public enum Module {
        FILES,
        USER,
        GITHUB
    }

    /**
     * FILES, USER and GITHUB each map to their service's getInstance(); instance stays null only
     * for a constant without a case.
     */
    public static Service getServiceForModule(Module module) {

        Service instance = null;

        switch (module) {
            case FILES:
                instance = FilesService.getInstance();
                break;
            case USER:
                instance = UserService.getInstance();
                break;
            case GITHUB:
                instance = GithubService.getInstance();
                break;
        }

        return instance;
    }

    private static Exclude ex = new Exclude();

    public static Gson getGson() {

        // Built on the first call and reused afterwards; the same exclusion strategy applies to
        // reading and writing.
        if (gson == null) {
            gson = new GsonBuilder()
                    .addDeserializationExclusionStrategy(ex)
                    .addSerializationExclusionStrategy(ex)
                    .create();
        }

        return gson;
    }

    static class Exclude implements ExclusionStrategy {

        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        public boolean shouldSkipField(FieldAttributes f) {
            // Any field without @SerializedName is skipped, so a class with no annotated fields
            // serializes to {}.
            return f.getAnnotation(SerializedName.class) == null;
        }
    }
}
