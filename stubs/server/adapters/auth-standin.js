/*
 * Stand-in for the sign-in providers' token checks (Facebook, Google, Account Kit): their servers
 * cannot be reached from here, so authData is accepted when it names a user id. The app's side of
 * these sign-ins is a stand-in as well.
 */
const Parse = require('parse/node').Parse;

module.exports = {
  validateAuthData(authData) {
    if (authData && typeof authData.id === 'string' && authData.id.length > 0) {
      return Promise.resolve();
    }
    return Promise.reject(new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'authData has no id'));
  },
  validateAppId() {
    return Promise.resolve();
  },
};
