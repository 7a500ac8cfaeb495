/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the two cloud
 * functions that several kinds of communication share, keyed by the app's `entityType`:
 *   createCommunicationObject {entityType, jsonData}   util/Utils.createParse*ObjectASync
 *   deleteObject {entityType, entityId}                 AnnouncementsModel, FeedsModel
 * A module registers its kind with register(entityType, {create(data, user), remove(id, user)});
 * create answers the new object's id (the app's callbacks read a String).
 */
const kinds = {};

function register(entityType, handlers) {
  kinds[entityType] = handlers;
}

function kindOf(entityType, what) {
  const kind = kinds[entityType];
  if (!kind || !kind[what]) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, `no ${what} for ${entityType}`);
  }
  return kind[what];
}

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

Parse.Cloud.define('createCommunicationObject', async ({ params, user }) => {
  requireUser(user);
  return kindOf(params.entityType, 'create')(JSON.parse(params.jsonData), user);
});

Parse.Cloud.define('deleteObject', async ({ params, user }) => {
  requireUser(user);
  await kindOf(params.entityType, 'remove')(params.entityId, user);
});

module.exports = { register };
