/*
 * Stand-in for the app's cloud code (its server side is not in the repository):
 * getResponse / postResponse — loaders/ResponseLoader (and ModelBase.defaultPostToServer).
 * Params {url: "app://com.ixrevik.konnect.c1/<path>?<query>", ...}; the path picks a handler from
 * a table of patterns (util/NavigationHelper builds every address). A handler answers an object in
 * the shape of the schemas/response class the caller parses; it is sent as a JSON string, which
 * the app parses with Gson.
 *
 * Patterns are path segments; ":name" matches any one segment and hands it to the handler as
 * params.name. Other modules add handlers with get(pattern, handler) / post(pattern, handler).
 * A handler is called as handler({params, query, body, user, installationId}) with the decoded
 * segments, the query parameters, the call's other params, the calling user (null when none) and
 * the calling device's installation id.
 */
const routes = { get: [], post: [] };

function add(method, pattern, handler) {
  routes[method].push({ segments: pattern.split('/'), handler });
}

function match(route, segments) {
  if (route.segments.length !== segments.length) {
    return null;
  }
  const params = {};
  for (let i = 0; i < segments.length; i++) {
    const want = route.segments[i];
    if (want.startsWith(':')) {
      params[want.slice(1)] = segments[i];
    } else if (want !== segments[i]) {
      return null;
    }
  }
  return params;
}

async function respond(method, request) {
  const address = new URL(request.params.url);
  const segments = address.pathname.split('/').filter(s => s.length > 0).map(decodeURIComponent);
  for (const route of routes[method]) {
    const params = match(route, segments);
    if (params) {
      const answer = await route.handler({
        params,
        query: Object.fromEntries(address.searchParams),
        body: request.params,
        user: request.user || null,
        installationId: request.installationId || null,
      });
      return JSON.stringify(answer);
    }
  }
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, `no ${method} handler for ${segments.join('/')}`);
}

Parse.Cloud.define('getResponse', request => respond('get', request));
Parse.Cloud.define('postResponse', request => respond('post', request));

module.exports = {
  get: (pattern, handler) => add('get', pattern, handler),
  post: (pattern, handler) => add('post', pattern, handler),
};
