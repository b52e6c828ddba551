/*
 * Fetches the update JSON and parses it with Gson into Response, then exposes its Latest entry.
 * The address can be overridden with the saveworld.update-url system property. getCurrent reads
 * the running plugin's version from its description.
 */
package nl.garverix.saveworld.updater;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import nl.garverix.saveworld.SaveWorld;

public class SWUpdater {

    private final SaveWorld main;

    public SWUpdater(final SaveWorld main) {
        this.main = main;
    }

    private Response getLatestResponse() throws IOException {
        // A new connection is opened on each call. Each timeout is 5000 ms, so a stalled server
        // fails with an IOException after about five seconds.
        final URLConnection connection = new URL(System.getProperty("saveworld.update-url", "https://updates.example/plugindata/latestVersions.json")).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (Reader reader = new InputStreamReader(connection.getInputStream())) {
            return new GsonBuilder().create().fromJson(reader, Response.class);
        }
    }

    public Latest getLatest() throws IOException {
        // JSON without a SaveWorld key gives null here.
        return getLatestResponse().getLatest();
    }

    public String getCurrent() {
        return main.getDescription().getVersion();
    }
}
