/*
 * Version and description of the newest release, filled in by Gson from the update JSON.
 */
package nl.garverix.saveworld.updater;

public class Latest {

    private String version;
    private String description;

    Latest() {
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

}
