/*
 * Stand-in for the push network, cloud-code side: there is none here, so the push adapter stand-in
 * (../adapters/push-recorder.js) records what would be delivered. Installations made by the app
 * under test have no device token, so the query names them regardless of one (Parse Server
 * otherwise skips installations without a token). `channels` is also put in the data, where the
 * app's push receiver reads it.
 */
const { channelOf } = require('./model');

function sendPush(channels, data) {
  const where = new Parse.Query(Parse.Installation)
    .containedIn('channels', channels)
    .notEqualTo('deviceToken', '');
  return Parse.Push.send({ where, data: Object.assign({ channels }, data) }, { useMasterKey: true });
}

/** A data push on each user's channel: its memberships changed (its device syncs its channels). */
function pushMembershipChange(userIds) {
  return Promise.all(userIds.map(id => sendPush([channelOf('user', id)], { isDataNotification: true })));
}

module.exports = { sendPush, pushMembershipChange };
