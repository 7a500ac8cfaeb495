/*
 * Stand-in for the app's cloud code (its server side is not in the repository):
 * getChannelsForParseObject — util/Utils.getChannelsForParseObjectSync (for the login-time
 * channel update, datalayer/synchandlers/ProfileHandler.updateUserChannelInformation).
 * Params {profileType, profileId}; answers a list of channel names (the app reads an
 * ArrayList<String>). For a user: its own channel, its phone channel, the channel of every
 * entity it is a member of and, as an admin or member, that role's channel (admins_/members_<type>_<id>,
 * as the app's announcements and feeds address them); for an entity: the entity's channel.
 */
const { MASTER, channelOf, phoneChannelOf, membershipsOfUser } = require('./model');

Parse.Cloud.define('getChannelsForParseObject', async request => {
  const { profileType, profileId } = request.params;
  if (profileType !== 'user') {
    return [channelOf(profileType, profileId)];
  }
  const user = await new Parse.Query(Parse.User).get(profileId, MASTER);
  const channels = [channelOf('user', user.id)];
  const phone = user.get('phone');
  if (phone) {
    channels.push(phoneChannelOf(phone));
  }
  const memberships = await membershipsOfUser(user.id);
  memberships.forEach(m => {
    const channel = channelOf(m.get('entityType'), m.get('entityId'));
    const role = ['admin', 'member'].includes(m.get('role')) ? [`${m.get('role')}s_${channel}`] : [];
    [channel, ...role].filter(c => !channels.includes(c)).forEach(c => channels.push(c));
  });
  return channels;
});
