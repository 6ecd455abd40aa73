// Stand-in for the app's server (not the real one): the requests of one area of the app.
package standin.server;

/**
 * The requests of one area of the app (a class standin.server.&lt;Area&gt;Requests with a public
 * no-argument constructor, named in {@link StandInServer#AREAS}). Each answer is computed from
 * the request and the data.
 */
interface Requests {

    /**
     * The reply packet (built with {@link Wire#reply}), or null when the request is not one of
     * this area's.
     *
     * @param session the caller's session, or null when the request carried none or an unknown one
     */
    String answer(StandInServer server, Wire req, StandInServer.Session session);
}
