/*
 * Stand-in for the app's cloud code (its server side is not in the repository): announcements
 * (activities/announcements/*). An announcement is an `Announcement` object (the app's
 * schemas/parse/AnnouncementObject), which is also its conversation: the conversation screen
 * reads and posts to it by its objectId (see ../README.md).
 *
 * getResponse:
 *   announcementCreate/<ownerType>/<ownerId>/get   AnnouncementsCreate  Communication/AnnouncementCreateResponse:
 *                        the owner's members (but the caller) as recipients
 * Cloud functions:
 *   getAnnouncementsFromServer {ownerType, ownerId}   -> Communication/FeedResponse (JSON string):
 *                        the owner's announcements, newest first; hasAdminAccess for its admins
 *   createCommunicationObject {entityType:"announcement", jsonData}   (communication.js) stores
 *                        it and pushes to its channels and to user_<id> of each recipient
 *   deleteObject {entityType:"announcement", entityId}   (communication.js) by its sender or an admin
 * Announcements are read by the owner's members and made by its admins.
 */
const dispatch = require('./dispatch');
const { MASTER, channelOf } = require('./model');
const { sendPush } = require('./push');
const { register } = require('./communication');

function needUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

function forbidden(message) {
  return new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, message);
}

function rolesOf(userId, entityType, entityId) {
  return new Parse.Query('Membership').equalTo('userId', userId).equalTo('entityType', entityType)
    .equalTo('entityId', entityId).find(MASTER).then(ms => ms.map(m => m.get('role')));
}

dispatch.get('announcementCreate/:type/:id/get', async ({ params, user }) => {
  needUser(user);
  const roles = await rolesOf(user.id, params.type, params.id);
  if (!roles.includes('admin')) {
    throw forbidden('announcements are made by the admins');
  }
  const memberships = await new Parse.Query('Membership').equalTo('entityType', params.type)
    .equalTo('entityId', params.id).notEqualTo('userId', user.id).limit(1000).find(MASTER);
  const userIds = [...new Set(memberships.map(m => m.get('userId')))];
  const users = await new Parse.Query(Parse.User).containedIn('objectId', userIds).ascending('entityName')
    .limit(1000).find(MASTER);
  return {
    hasAdminAccess: true,
    memberList: users.map(u => ({ id: u.id, objectId: u.id, name: u.get('entityName'), icon: u.get('smallImageUri') })),
  };
});

/** Communication/FeedItemSchema of a stored announcement. */
function announcementItem(a) {
  return {
    objectId: a.id,
    createdAt: a.createdAt.getTime(),
    entityType: 'announcement',
    ownerType: a.get('ownerType'),
    ownerId: a.get('ownerId'),
    senderId: a.get('senderId'),
    senderName: a.get('senderName'),
    senderIconId: a.get('senderIconId'),
    subject: a.get('subject'),
    message: a.get('message'),
    channels: a.get('channels'),
    isSelfChat: false,
    itemsList: [],
  };
}

Parse.Cloud.define('getAnnouncementsFromServer', async ({ params, user }) => {
  needUser(user);
  const roles = await rolesOf(user.id, params.ownerType, params.ownerId);
  if (roles.length === 0) {
    throw forbidden('announcements are read by the members');
  }
  const announcements = await new Parse.Query('Announcement').equalTo('entityType', 'announcement')
    .equalTo('ownerType', params.ownerType).equalTo('ownerId', params.ownerId)
    .descending('createdAt').limit(1000).find(MASTER);
  return JSON.stringify({ feedList: announcements.map(announcementItem), hasAdminAccess: roles.includes('admin') });
});

register('announcement', {
  async create(data, user) {
    const roles = await rolesOf(user.id, data.ownerType, data.ownerId);
    if (!roles.includes('admin')) {
      throw forbidden('announcements are made by the admins');
    }
    const members = data.createParamsJson ? JSON.parse(data.createParamsJson).memberMetaList || [] : [];
    const fields = {
      entityType: 'announcement',
      ctxType: data.ctxType,
      ctxId: data.ctxId,
      ownerType: data.ownerType,
      ownerId: data.ownerId,
      senderId: user.id,
      senderName: data.senderName,
      senderIconId: data.senderIconId,
      subject: data.subject,
      message: data.message,
      channels: data.channels || [],
      memberMetaList: members,
    };
    const announcement = new Parse.Object('Announcement');
    // the PostgreSQL adapter refuses a new column given undefined
    announcement.set(Object.fromEntries(Object.entries(fields).filter(([, v]) => v !== undefined && v !== null)));
    await announcement.save(null, MASTER);
    const channels = [...new Set(fields.channels.concat(members.map(m => channelOf('user', m.objectId))))];
    await sendPush(channels, {
      alert: `${data.senderName}: ${data.subject}`,
      title: data.subject,
      announcementId: announcement.id,
      ownerType: data.ownerType,
      ownerId: data.ownerId,
      senderId: user.id,
    });
    return announcement.id;
  },

  async remove(id, user) {
    const announcement = await new Parse.Query('Announcement').get(id, MASTER).catch(() => {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no Announcement ${id}`);
    });
    const roles = await rolesOf(user.id, announcement.get('ownerType'), announcement.get('ownerId'));
    if (announcement.get('senderId') !== user.id && !roles.includes('admin')) {
      throw forbidden('an announcement is removed by its sender or an admin');
    }
    await announcement.destroy(MASTER);
  },
});
