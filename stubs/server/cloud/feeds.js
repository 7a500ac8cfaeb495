/*
 * Stand-in for the app's cloud code (its server side is not in the repository): feeds, written
 * from their callers (activities/feed, util/FeedSyncUtils, util/Utils).
 *
 * A feed is a Parse object of class Feed, stored by createCommunicationObject from the app's
 * jsonData: senderId, senderName, senderIconId, ctxType, ctxId, ownerType, ownerId, ownerName,
 * ownerIconId, message, state (pending | final), feedType, installationId (the poster's device,
 * which uploads the pending items), channels, studentMetaList, path (file-name prefix of its
 * uploads) and itemsList [{itemUri, thumbnailUri, caption, w, h, o, state, likedBy}] (likedBy:
 * the users who liked the item).
 *
 * Cloud functions:
 *   createCommunicationObject {entityType:"feed", jsonData}     -> objectId (through communication.js)
 *   deleteObject {entityType:"feed", entityId}                  -> nothing (through communication.js)
 *   getFeedsForSchool {schoolId}, getFeedsFromServer {ownerType, ownerId},
 *   getFeedsForStudent {profileType, profileId}, getFeedResponseForChannel {channels:"a,b"}
 *                                                               -> FeedResponse (JSON string)
 *   getFeedFromFeedId {feedId}                                  -> FeedItemSchema (JSON string)
 *   updateFeedLikeMeta {feedId, itemUri}                        -> the item's like count (a toggle)
 * getResponse / postResponse addresses:
 *   feedCreate/<type>/<id>/get     FeedCreateResponse {studentList, hasAdminAccess}
 *   pendingFeeds/<installationId>/get   FeedResponse: the pending feeds that device posted
 *   feedItem/<feedId>/update       an uploaded item: its new address, thumbnail and size; pushes
 *                                  FEED_DASHBOARD_UPDATE_PUSH_NOTIFICATION to the poster's device
 *   feed/<feedId>/sendsms          the message as SMS to the phones of the recipients' guardians
 */
const dispatch = require('./dispatch');
const { MASTER, CLASS_OF_TYPE, baseProfile } = require('./model');
const { sendSms } = require('./sms');
const { register } = require('./communication');

const FEED_TOPIC = 'FEED_DASHBOARD_UPDATE_PUSH_NOTIFICATION';

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  return user;
}

function entity(entityType, id) {
  if (!CLASS_OF_TYPE[entityType] || !id) {
    return Promise.resolve(null);
  }
  return new Parse.Query(CLASS_OF_TYPE[entityType]).get(id, MASTER).catch(() => null);
}

/** An admin of the entity, or (for a class or a kid) of its school. */
async function isAdmin(userId, entityType, entityId) {
  const targets = [[entityType, entityId]];
  if (entityType === 'class' || entityType === 'student') {
    const e = await entity(entityType, entityId);
    if (e && e.get('schoolId')) {
      targets.push(['school', e.get('schoolId')]);
    }
  }
  for (const [type, id] of targets) {
    const n = await new Parse.Query('Membership').equalTo('userId', userId).equalTo('entityType', type)
      .equalTo('entityId', id).equalTo('role', 'admin').count(MASTER);
    if (n > 0) {
      return true;
    }
  }
  return false;
}

function itemOf(item, userId) {
  const likedBy = item.likedBy || [];
  return {
    itemUri: item.itemUri,
    thumbnailUri: item.thumbnailUri,
    caption: item.caption,
    w: item.w || 0,
    h: item.h || 0,
    o: item.o || 0,
    state: item.state,
    isLiked: likedBy.includes(userId),
    likeCount: likedBy.length,
  };
}

/** FeedItemSchema of a stored feed, as the user sees it. */
function feedItem(feed, userId) {
  return {
    objectId: feed.id,
    createdAt: feed.createdAt.getTime(),
    feedType: feed.get('feedType'),
    state: feed.get('state'),
    ownerType: feed.get('ownerType'),
    ownerId: feed.get('ownerId'),
    ownerName: feed.get('ownerName'),
    ownerIconId: feed.get('ownerIconId'),
    entityType: 'feed',
    entityId: feed.id,
    ctxType: feed.get('ctxType'),
    ctxId: feed.get('ctxId'),
    path: feed.get('path'),
    senderId: feed.get('senderId'),
    senderName: feed.get('senderName'),
    senderIconId: feed.get('senderIconId'),
    message: feed.get('message'),
    isSelfChat: false,
    channels: feed.get('channels') || [],
    studentMetaList: feed.get('studentMetaList') || [],
    itemsList: (feed.get('itemsList') || []).map(item => itemOf(item, userId)),
  };
}

function newest(query) {
  return query.descending('createdAt').limit(100).find(MASTER);
}

function feedResponse(feeds, userId, hasAdminAccess) {
  return JSON.stringify({ feedList: feeds.map(f => feedItem(f, userId)), hasAdminAccess });
}

/** createCommunicationObject: stores the feed the create screen sends (its items still local). */
async function createFeed(data, user) {
  const owner = await entity(data.ownerType, data.ownerId);
  const createParams = data.createParamsJson ? JSON.parse(data.createParamsJson) : {};
  const feed = new Parse.Object('Feed');
  const fields = {
    senderId: user.id,
    senderName: data.senderName,
    senderIconId: data.senderIconId,
    ctxType: data.ctxType,
    ctxId: data.ctxId,
    ownerType: data.ownerType,
    ownerId: data.ownerId,
    ownerName: owner ? owner.get('entityName') : data.senderName,
    ownerIconId: owner ? owner.get('smallImageUri') : data.senderIconId,
    message: data.message,
    state: data.state,
    feedType: data.feedType || 'text',
    installationId: data.installationId,
    channels: data.channels || [],
    studentMetaList: createParams.studentMetaList || [],
    itemsList: (data.itemsList || []).map(s => (typeof s === 'string' ? JSON.parse(s) : s)),
  };
  Object.keys(fields).filter(k => fields[k] !== undefined).forEach(k => feed.set(k, fields[k]));
  await feed.save(null, MASTER);
  feed.set('path', `feed/${feed.id}`);
  await feed.save(null, MASTER);
  return feed.id;
}

register('feed', {
  create: createFeed,
  async remove(id, user) {
    const feed = await new Parse.Query('Feed').get(id, MASTER);
    if (feed.get('senderId') !== user.id && !(await isAdmin(user.id, feed.get('ownerType'), feed.get('ownerId')))) {
      throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only an admin removes a feed');
    }
    await feed.destroy(MASTER);
  },
});

/** A school's feeds: its own and those of its classes. */
Parse.Cloud.define('getFeedsForSchool', async ({ params, user }) => {
  requireUser(user);
  const own = new Parse.Query('Feed').equalTo('ownerType', 'school').equalTo('ownerId', params.schoolId);
  const inSchool = new Parse.Query('Feed').equalTo('ctxType', 'school').equalTo('ctxId', params.schoolId);
  const feeds = await newest(Parse.Query.or(own, inSchool));
  return feedResponse(feeds, user.id, await isAdmin(user.id, 'school', params.schoolId));
});

/** The feeds an entity (a class, a group, ...) owns. */
Parse.Cloud.define('getFeedsFromServer', async ({ params, user }) => {
  requireUser(user);
  const feeds = await newest(new Parse.Query('Feed').equalTo('ownerType', params.ownerType)
    .equalTo('ownerId', params.ownerId));
  return feedResponse(feeds, user.id, await isAdmin(user.id, params.ownerType, params.ownerId));
});

/**
 * A kid's feeds: those of its school and classes sent to everybody (a school or class channel)
 * or naming the kid. A guardian's view: no admin rows.
 */
Parse.Cloud.define('getFeedsForStudent', async ({ params, user }) => {
  requireUser(user);
  const kid = await entity('student', params.profileId);
  if (!kid) {
    return feedResponse([], user.id, false);
  }
  const owners = [['school', kid.get('schoolId')], ...(kid.get('classIds') || []).map(id => ['class', id])];
  const queries = owners.filter(([, id]) => id)
    .map(([type, id]) => new Parse.Query('Feed').equalTo('ownerType', type).equalTo('ownerId', id));
  const feeds = queries.length ? await newest(Parse.Query.or(...queries)) : [];
  const forKid = feeds.filter(f => (f.get('channels') || []).some(c => c.startsWith('guardians_'))
    || (f.get('studentMetaList') || []).some(s => s.objectId === kid.id));
  return feedResponse(forKid, user.id, false);
});

/** Feeds sent on any of the installation's channels. */
Parse.Cloud.define('getFeedResponseForChannel', async ({ params, user }) => {
  requireUser(user);
  const channels = (params.channels || '').split(',').filter(Boolean);
  const feeds = (await newest(new Parse.Query('Feed')))
    .filter(f => (f.get('channels') || []).some(c => channels.includes(c)));
  return feedResponse(feeds, user.id, false);
});

Parse.Cloud.define('getFeedFromFeedId', async ({ params, user }) => {
  requireUser(user);
  const feed = await new Parse.Query('Feed').get(params.feedId, MASTER).catch(() => null);
  if (!feed) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such feed');
  }
  return JSON.stringify(feedItem(feed, user.id));
});

/** A tap on an item's like: the user's like is added, or taken back (as the row shows it); one per user. */
Parse.Cloud.define('updateFeedLikeMeta', async ({ params, user }) => {
  requireUser(user);
  const feed = await new Parse.Query('Feed').get(params.feedId, MASTER);
  const items = feed.get('itemsList') || [];
  const item = items.find(i => i.itemUri === params.itemUri);
  if (!item) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such item');
  }
  const likedBy = item.likedBy || [];
  item.likedBy = likedBy.includes(user.id) ? likedBy.filter(id => id !== user.id) : [...likedBy, user.id];
  feed.set('itemsList', items);
  await feed.save(null, MASTER);
  return String(item.likedBy.length);
});

dispatch.get('feedCreate/:type/:id/get', async ({ params, user }) => {
  requireUser(user);
  const students = new Parse.Query('Student');
  if (params.type === 'class') {
    students.containsAll('classIds', [params.id]);
  } else {
    students.equalTo('schoolId', params.id);
  }
  const list = await students.ascending('entityName').limit(1000).find(MASTER);
  return {
    studentList: list.map(s => Object.assign(baseProfile(s, 'student'), { schoolId: s.get('schoolId') })),
    hasAdminAccess: await isAdmin(user.id, params.type, params.id),
  };
});

dispatch.get('pendingFeeds/:installationId/get', async ({ params }) => {
  const feeds = await newest(new Parse.Query('Feed').equalTo('installationId', params.installationId)
    .equalTo('state', 'pending'));
  return { feedList: feeds.map(f => feedItem(f, null)), hasAdminAccess: false };
});

dispatch.post('feedItem/:feedId/update', async ({ params, body }) => {
  const feed = await new Parse.Query('Feed').get(params.feedId, MASTER);
  const items = feed.get('itemsList') || [];
  const item = items.find(i => i.itemUri === body.itemUri);
  if (item) {
    Object.assign(item, {
      itemUri: body.updatedItemUri,
      thumbnailUri: body.thumbnailUri,
      w: Number(body.updatedWidth),
      h: Number(body.updatedHeight),
      o: Number(body.updatedOrientation),
      state: 'final',
    });
  }
  feed.set('itemsList', items);
  if (!items.some(i => i.state === 'pending')) {
    feed.set('state', 'final');
  }
  await feed.save(null, MASTER);
  if (item) {
    // to the poster's device, which holds the list with the local address (push.js names
    // installations without a device token the same way)
    const where = new Parse.Query(Parse.Installation).equalTo('installationId', feed.get('installationId'))
      .notEqualTo('deviceToken', '');
    await Parse.Push.send({
      where,
      data: {
        channels: [FEED_TOPIC],
        isDataNotification: true,
        feedId: feed.id,
        itemUri: body.itemUri,
        feedType: feed.get('feedType'),
      },
    }, MASTER);
  }
  return { isSuccess: true };
});

/** The guardians of the feed's kids: those named, or all of the owner class or school. */
async function guardianPhones(feed) {
  let kidIds = (feed.get('studentMetaList') || []).map(s => s.objectId);
  if (kidIds.length === 0) {
    const kids = new Parse.Query('Student');
    if (feed.get('ownerType') === 'class') {
      kids.containsAll('classIds', [feed.get('ownerId')]);
    } else {
      kids.equalTo('schoolId', feed.get('ownerId'));
    }
    kidIds = (await kids.limit(1000).find(MASTER)).map(k => k.id);
  }
  const guardians = await new Parse.Query('Membership').equalTo('entityType', 'student')
    .containedIn('entityId', kidIds).equalTo('role', 'guardian').limit(1000).find(MASTER);
  const users = await new Parse.Query(Parse.User).containedIn('objectId', guardians.map(m => m.get('userId')))
    .limit(1000).find(MASTER);
  return [...new Set(users.map(u => u.get('phone')).filter(Boolean))];
}

dispatch.post('feed/:feedId/sendsms', async ({ params, user }) => {
  requireUser(user);
  const feed = await new Parse.Query('Feed').get(params.feedId, MASTER);
  if (!(await isAdmin(user.id, feed.get('ownerType'), feed.get('ownerId')))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only an admin sends a feed as SMS');
  }
  const phones = await guardianPhones(feed);
  const text = `${feed.get('ownerName')}: ${feed.get('message')}`;
  phones.forEach(phone => sendSms(phone, text, 'feed'));
  return { isSuccess: true, count: phones.length };
});
