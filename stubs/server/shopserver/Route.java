// Part of the stand-in for the shop server the app talks to (stubs/server): one route of the server.
package shopserver;

/** Answers one route: returns the answer object (turned into JSON), or a String (sent as an HTML page). */
public interface Route {
    Object handle(Req req) throws Exception;
}
