/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the signed-in
 * user's own screens.
 *   getResponse profile/<ctxType>/<ctxId>/<type>/<id>   activities/user_profile, the Options tab and
 *       activities/edit_object: {profileResponse} in the shape of the type's *DashboardResponse
 *   getNotificationResponseForChannels   activities/notifications/NotificationsLoader
 *   changeRequestStatus                  viewholders/SimpleNotificationViewHolder (Utils)
 *   addToContextUsingCode                ui/widget/ConnectUsingCodeDialog
 *   userOptionsEmailOptInPrefsCloudFn    viewholders/ToggleSwitchActionItemViewHolder
 *   updateItemsInParseObject, updateListItemInParseObject, deleteListItemInParseObject
 *                                        activities/edit_object/EditObjectModel
 * A request (class Request {userId, entityType, entityId, role, status}) asks for a membership;
 * the entity's admin gets it as a Notification whose requestId is the Request.
 */
const crypto = require('crypto');
const dispatch = require('./dispatch');
const { sendPush, pushMembershipChange } = require('./push');
const { MASTER, CLASS_OF_TYPE, channelOf, phoneChannelOf, membershipsOfUser, baseProfile } = require('./model');
const { userProfile, notificationItem } = require('./dashboard');
const { sendInvite } = require('./kid');

const BASE = 'app://com.ixrevik.konnect.c1';
const LIST_PROPS = ['mailList', 'mobileList', 'addressList', 'allGuardianMetaList'];
const NOT_STORED = ['ACL', 'createdAt', 'updatedAt', 'objectId', 'sessionToken', 'authData'];

function signedIn(request) {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  return request.user;
}

/** The stored user or entity an edit names. */
function profileObject(profileType, profileId) {
  if (profileType === 'user') {
    return new Parse.Query(Parse.User).get(profileId, MASTER);
  }
  if (!CLASS_OF_TYPE[profileType]) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `unknown profile type ${profileType}`);
  }
  return new Parse.Query(CLASS_OF_TYPE[profileType]).get(profileId, MASTER);
}

/** A user edits itself, and an entity it is admin (or, of a kid, guardian) of. */
async function checkCanEdit(user, profileType, profileId) {
  if (profileType === 'user') {
    if (profileId !== user.id) {
      throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'a user edits only its own profile');
    }
    return;
  }
  const roles = profileType === 'student' ? ['admin', 'guardian'] : ['admin'];
  const membership = await new Parse.Query('Membership')
    .equalTo('userId', user.id)
    .equalTo('entityType', profileType)
    .equalTo('entityId', profileId)
    .containedIn('role', roles)
    .first(MASTER);
  if (!membership) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, `not an admin of this ${profileType}`);
  }
}

/** The context an entity's dashboard opens in (as on the user dashboard's cards). */
function contextOf(entity, entityType, userId) {
  if ((entityType === 'class' || entityType === 'student') && entity.get('schoolId')) {
    return ['school', entity.get('schoolId')];
  }
  if (entityType === 'group' && entity.get('ctxType')) {
    return [entity.get('ctxType'), entity.get('ctxId')];
  }
  return ['user', userId];
}

// ---- profile (getResponse) ----

async function profile({ params, user }) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const object = await profileObject(params.type, params.id);
  if (params.type === 'user') {
    return { profileResponse: userProfile(object) };
  }
  const fields = object.toJSON();
  NOT_STORED.forEach(k => delete fields[k]);
  return { profileResponse: Object.assign(fields, baseProfile(object, params.type)) };
}

dispatch.get('profile/:ctxType/:ctxId/:type/:id', profile);

// ---- notifications ----

/** Channels of a user when its installation still has only the init channel. */
async function channelsOfUser(user) {
  const channels = [channelOf('user', user.id)];
  if (user.get('phone')) {
    channels.push(phoneChannelOf(user.get('phone')));
  }
  (await membershipsOfUser(user.id)).forEach(m => channels.push(channelOf(m.get('entityType'), m.get('entityId'))));
  return channels;
}

Parse.Cloud.define('getNotificationResponseForChannels', async request => {
  const me = await new Parse.Query(Parse.User).get(signedIn(request).id, MASTER);
  let channels = (request.params.channels || '').split(',').filter(c => c.length > 0);
  if (channels.length === 0) {
    channels = await channelsOfUser(me);
  }
  const queries = [new Parse.Query('Notification').equalTo('userId', me.id)];
  channels.forEach(c => queries.push(new Parse.Query('Notification').containsAll('channels', [c])));
  const items = await Parse.Query.or(...queries).descending('createdAt').limit(100).find(MASTER);
  const seen = me.get('lastNotificationTimestamp');
  return JSON.stringify({
    itemResponseList: items.map(notificationItem),
    lastNotificationTimestamp: seen ? seen.getTime() : 0,
  });
});

/** Stores a notice for a user and pushes it to the user's channel. */
async function notifyUser(userId, message, keyList, clickUri, sender) {
  const notification = new Parse.Object('Notification', {
    userId,
    message,
    keyList,
    clickUri,
    senderId: sender.id,
    senderName: sender.get('entityName'),
  });
  if (sender.get('smallImageUri')) {
    // the PostgreSQL adapter cannot store an undefined field
    notification.set('icon', sender.get('smallImageUri'));
  }
  await notification.save(null, MASTER);
  await sendPush([channelOf('user', userId)], { alert: message, title: 'Konnect' });
}

Parse.Cloud.define('changeRequestStatus', async request => {
  const me = await new Parse.Query(Parse.User).get(signedIn(request).id, MASTER);
  const { notificationId, action } = request.params;
  const notification = await new Parse.Query('Notification').get(notificationId, MASTER);
  if (notification.get('userId') !== me.id || !notification.get('requestId')) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'not a request to this user');
  }
  const req = await new Parse.Query('Request').get(notification.get('requestId'), MASTER);
  if (req.get('status') !== 'pending') {
    return false;
  }
  const status = action === 'ACCEPT' ? 'accepted' : 'rejected';
  if (status === 'accepted') {
    const { entityType, entityId, userId, role } = req.toJSON();
    const existing = await new Parse.Query('Membership').equalTo('userId', userId)
      .equalTo('entityType', entityType).equalTo('entityId', entityId).first(MASTER);
    if (!existing) {
      await new Parse.Object('Membership').save({ userId, entityType, entityId, role: role || 'member' }, MASTER);
    }
    const entity = await profileObject(entityType, entityId);
    const [ctxType, ctxId] = contextOf(entity, entityType, userId);
    await notifyUser(userId, `${me.get('entityName')} accepted your request to join ${entity.get('entityName')}`,
      [me.get('entityName'), entity.get('entityName')],
      `${BASE}/dashboard/${ctxType}/${ctxId}/${entityType}/${entityId}`, me);
  }
  await req.save({ status }, MASTER);
  await notification.save({ requestStatus: status }, MASTER);
  return true;
});

// ---- options ----

Parse.Cloud.define('addToContextUsingCode', async request => {
  const user = signedIn(request);
  const code = String(request.params.code || '').trim();
  if (!code) {
    return false;
  }
  for (const entityType of ['school', 'franchise', 'class', 'group']) {
    const entity = await new Parse.Query(CLASS_OF_TYPE[entityType]).equalTo('publicCode', code).first(MASTER);
    if (!entity) {
      continue;
    }
    const existing = await new Parse.Query('Membership').equalTo('userId', user.id)
      .equalTo('entityType', entityType).equalTo('entityId', entity.id).first(MASTER);
    if (!existing) {
      await new Parse.Object('Membership').save({ userId: user.id, entityType, entityId: entity.id, role: 'member' }, MASTER);
    }
    // data only: the user's screens and search reload
    await pushMembershipChange([user.id]);
    return true;
  }
  return false;
});

Parse.Cloud.define('userOptionsEmailOptInPrefsCloudFn', async request => {
  const user = signedIn(request);
  const subscribed = request.params.optin_value === true || request.params.optin_value === 'true';
  const me = await new Parse.Query(Parse.User).get(user.id, MASTER);
  await me.save({ optinForEmails: subscribed }, MASTER);
  return JSON.stringify({ prefsUpdated: true, subscribed });
});

// ---- edit object ----

Parse.Cloud.define('updateItemsInParseObject', async request => {
  const { profileType, profileId, jsonData } = request.params;
  await checkCanEdit(signedIn(request), profileType, profileId);
  const object = await profileObject(profileType, profileId);
  const values = JSON.parse(jsonData);
  NOT_STORED.forEach(k => delete values[k]);
  await object.save(values, MASTER);
  return true;
});

function listItemId(itemId) {
  return itemId && itemId !== 'null' ? itemId : null;
}

Parse.Cloud.define('updateListItemInParseObject', async request => {
  const { profileType, profileId, propName, itemId, jsonData } = request.params;
  if (!LIST_PROPS.includes(propName)) {
    throw new Parse.Error(Parse.Error.INVALID_KEY_NAME, `not a list property: ${propName}`);
  }
  await checkCanEdit(signedIn(request), profileType, profileId);
  const object = await profileObject(profileType, profileId);
  const list = object.get(propName) || [];
  const id = listItemId(itemId);
  const item = Object.assign(JSON.parse(jsonData), { id: id || crypto.randomBytes(6).toString('hex') });
  const at = id ? list.findIndex(i => i.id === id) : -1;
  if (id && at < 0) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no ${propName} item ${id}`);
  }
  if (at >= 0) {
    list[at] = item;
  } else {
    list.push(item);
  }
  await object.save({ [propName]: list }, MASTER);
  if (propName === 'allGuardianMetaList' && !id) {
    // a guardian added from the kid's options is invited as the create form's one is
    await sendInvite(object, item, request.user.get('entityName'));
  }
  return true;
});

Parse.Cloud.define('deleteListItemInParseObject', async request => {
  const { profileType, profileId, propName, itemId } = request.params;
  if (!LIST_PROPS.includes(propName)) {
    throw new Parse.Error(Parse.Error.INVALID_KEY_NAME, `not a list property: ${propName}`);
  }
  await checkCanEdit(signedIn(request), profileType, profileId);
  const object = await profileObject(profileType, profileId);
  const list = object.get(propName) || [];
  const kept = list.filter(i => i.id !== listItemId(itemId));
  if (kept.length === list.length) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no ${propName} item ${itemId}`);
  }
  await object.save({ [propName]: kept }, MASTER);
  return true;
});
