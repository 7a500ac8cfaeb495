/*
 * Stand-in for the app's cloud code (its server side is not in the repository):
 * manageUserAndEntityMembership, called through util/Utils.manageUserAndEntityMembership by
 * ui/widget/LeaveEntityDialog (a user leaving a school, franchise, group or kid) and
 * activities/connection/edit_connections/ConnectionEditModel.
 *
 * Params {userId, entityType, entityId, action: a ViewHolderBase.UserActions name}. The caller may
 * change its own membership, or anyone's in an entity it is an admin of. Answers true (the app
 * unboxes the Boolean).
 *   REMOVE   deletes the user's memberships of the entity
 * Other actions are added to ACTIONS as action(userId, entityType, entityId).
 */
const { MASTER } = require('./model');

function membershipsOf(userId, entityType, entityId) {
  return new Parse.Query('Membership')
    .equalTo('userId', userId)
    .equalTo('entityType', entityType)
    .equalTo('entityId', entityId)
    .find(MASTER);
}

const ACTIONS = {
  REMOVE: async (userId, entityType, entityId) => {
    await Parse.Object.destroyAll(await membershipsOf(userId, entityType, entityId), MASTER);
  },
};

Parse.Cloud.define('manageUserAndEntityMembership', async ({ params, user }) => {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const { userId, entityType, entityId, action } = params;
  if (!ACTIONS[action]) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, `no membership action ${action}`);
  }
  if (userId !== user.id) {
    const mine = await membershipsOf(user.id, entityType, entityId);
    if (!mine.some(m => m.get('role') === 'admin')) {
      throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only an admin changes other members');
    }
  }
  await ACTIONS[action](userId, entityType, entityId);
  return true;
});

module.exports = { ACTIONS };
