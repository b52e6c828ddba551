/*
 * Gson maps the JSON's top-level SaveWorld key into the Latest field.
 */
package nl.garverix.saveworld.updater;

class Response {

    private Latest SaveWorld;

    Latest getLatest() {
        return SaveWorld;
    }

}
