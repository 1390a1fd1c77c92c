package app.routing;

import app.navigation.Router;

/** A router that holds child routers; the root has no parent. */
public interface ParentRouter extends Router {
}
