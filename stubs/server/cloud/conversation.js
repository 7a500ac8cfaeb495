/*
 * Stand-in for the app's cloud code (its server side is not in the repository): conversations,
 * activities/conversation/ConversationModel.
 *   getResponse conversation/announcement/<announcementId>/get   an announcement's thread
 *   getResponse conversation/student/<kidId>/get                  a kid's parents-teachers chat
 *       -> Communication/ConversationResponseSchema {conversationInfo, channels, recipientList,
 *          messageList}
 *   getResponse conversation/later/<conversationId>/<timestampMs>/get
 *       -> Communication/ConversationListResponseSchema {ctxId, messageList, timestamp}: newer ones
 *   postResponse conversation/<conversationId>/post {senderId, senderName, senderIcon, messageType,
 *       messageId, timezoneOffset, messagePart}: stores the message, pushes to the channels
 *   updateAnnouncementConversationLastSeenMeta {announcementId, chatSeenMeta}   -> true
 *
 * A conversation is an Announcement object (its objectId is the conversation id the app posts
 * to): an announcement made by the announcement screens, or for a kid's chat one made here on
 * first read (entityType "kidConversation", ownerType "student", ownerId the kid). Its messages
 * are Message objects {conversationId, messageId, senderId, senderName, senderIcon, messageType,
 * messagePart, timestamp}; who saw it last is ConversationSeen {conversationId, memberId,
 * memberName, memberIcon, timestamp}.
 */
const dispatch = require('./dispatch');
const { CLASS_OF_TYPE, MASTER, channelOf } = require('./model');
const { sendPush } = require('./push');
const { membershipsOf, usersById } = require('./connections');

const ROLE_TITLES = { admin: 'Admin', member: 'Member', guardian: 'Parent' };

/** The fields that have a value (the PostgreSQL adapter refuses a new column given undefined). */
function defined(fields) {
  return Object.fromEntries(Object.entries(fields).filter(([, v]) => v !== undefined && v !== null));
}

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

function messageResponse(m) {
  return {
    messageId: m.get('messageId'),
    senderId: m.get('senderId'),
    senderName: m.get('senderName'),
    senderIcon: m.get('senderIcon'),
    messageType: m.get('messageType'),
    messagePart: m.get('messagePart'),
    timestamp: m.get('timestamp'),
  };
}

function messagesOf(conversationId, after) {
  const query = new Parse.Query('Message').equalTo('conversationId', conversationId);
  if (after !== undefined) {
    query.greaterThan('timestamp', after);
  }
  return query.ascending('timestamp').limit(1000).find(MASTER);
}

/** The people of the entities the conversation is for, with their role there. */
async function recipients(entities) {
  const roleOf = new Map();
  for (const { type, id, roles } of entities) {
    for (const m of await membershipsOf(type, id)) {
      if ((!roles || roles.includes(m.get('role'))) && !roleOf.has(m.get('userId'))) {
        roleOf.set(m.get('userId'), m.get('role'));
      }
    }
  }
  const users = await usersById([...roleOf.keys()]);
  return [...users.values()].map(u => ({
    id: u.id,
    name: u.get('entityName'),
    icon: u.get('smallImageUri'),
    role: ROLE_TITLES[roleOf.get(u.id)] || roleOf.get(u.id),
  }));
}

/** The channels of a conversation: those stored with it, else its owner's. */
function channelsOf(conversation) {
  const stored = conversation.get('channels');
  if (stored && stored.length > 0) {
    return stored;
  }
  return [channelOf(conversation.get('ownerType'), conversation.get('ownerId'))];
}

async function conversationResponse(conversation, info, recipientList) {
  const messages = await messagesOf(conversation.id);
  return {
    conversationInfo: Object.assign({
      entityId: conversation.id,
      entityType: conversation.get('entityType'),
      ownerType: conversation.get('ownerType'),
      ownerId: conversation.get('ownerId'),
      channels: channelsOf(conversation),
    }, info),
    channels: channelsOf(conversation),
    recipientList,
    messageList: messages.map(messageResponse),
  };
}

dispatch.get('conversation/announcement/:id/get', async ({ params, user }) => {
  requireUser(user);
  const announcement = await new Parse.Query('Announcement').get(params.id, MASTER);
  const ownerType = announcement.get('ownerType');
  const ownerId = announcement.get('ownerId');
  const owner = CLASS_OF_TYPE[ownerType]
    ? await new Parse.Query(CLASS_OF_TYPE[ownerType]).get(ownerId, MASTER).catch(() => null)
    : null;
  return conversationResponse(announcement, {
    // an announcement heads its thread
    conversationType: 'group_chat',
    senderId: announcement.get('senderId'),
    senderName: announcement.get('senderName'),
    senderIconId: announcement.get('senderIconId'),
    timestamp: announcement.createdAt.getTime(),
    subject: announcement.get('subject'),
    message: announcement.get('message'),
    ownerName: owner ? owner.get('entityName') : undefined,
  }, await recipients([{ type: ownerType, id: ownerId }]));
});

dispatch.get('conversation/student/:kidId/get', async ({ params, user }) => {
  requireUser(user);
  const kid = await new Parse.Query('Student').get(params.kidId, MASTER);
  let chat = await new Parse.Query('Announcement').equalTo('entityType', 'kidConversation')
    .equalTo('ownerType', 'student').equalTo('ownerId', kid.id).first(MASTER);
  if (!chat) {
    // the kid's guardians and the admins of its classes and school
    const channels = [channelOf('student', kid.id)];
    (kid.get('classIds') || []).forEach(id => channels.push(channelOf('class', id)));
    chat = new Parse.Object('Announcement', {
      entityType: 'kidConversation',
      ownerType: 'student',
      ownerId: kid.id,
      ctxType: kid.get('schoolId') ? 'school' : 'student',
      ctxId: kid.get('schoolId') || kid.id,
      channels,
    });
    await chat.save(null, MASTER);
  }
  const teachers = (kid.get('classIds') || []).map(id => ({ type: 'class', id, roles: ['admin'] }));
  if (kid.get('schoolId')) {
    teachers.push({ type: 'school', id: kid.get('schoolId'), roles: ['admin'] });
  }
  return conversationResponse(chat, {
    conversationType: 'kid_chat',
    ownerName: kid.get('entityName'),
    timestamp: chat.createdAt.getTime(),
  }, await recipients([{ type: 'student', id: kid.id }, ...teachers]));
});

dispatch.get('conversation/later/:id/:timestamp/get', async ({ params, user }) => {
  requireUser(user);
  const messages = await messagesOf(params.id, Number(params.timestamp));
  return { ctxId: params.id, messageList: messages.map(messageResponse), timestamp: Date.now() };
});

dispatch.post('conversation/:id/post', async ({ params, body, user }) => {
  requireUser(user);
  const conversation = await new Parse.Query('Announcement').get(params.id, MASTER);
  // a message is stored once, whatever the number of posts with its id
  let message = await new Parse.Query('Message').equalTo('conversationId', conversation.id)
    .equalTo('messageId', body.messageId).first(MASTER);
  if (!message) {
    message = new Parse.Object('Message', defined({
      conversationId: conversation.id,
      messageId: body.messageId,
      senderId: user.id,
      senderName: body.senderName,
      senderIcon: body.senderIcon,
      messageType: body.messageType,
      messagePart: body.messagePart,
      timestamp: Date.now(),
    }));
    await message.save(null, MASTER);
    const channels = channelsOf(conversation);
    await sendPush(channels, {
      alert: `${body.senderName || 'Someone'}: ${body.messageType === 'text'
        ? JSON.parse(body.messagePart).message : 'sent a ' + (body.messageType === 'image' ? 'photo' : 'video')}`,
      title: conversation.get('subject') || 'New message',
      messageType: 'chat',
      senderId: user.id,
      conversationId: conversation.id,
    });
  }
  return { announcementId: conversation.id, messageId: message.get('messageId'), timestamp: message.get('timestamp') };
});

Parse.Cloud.define('updateAnnouncementConversationLastSeenMeta', async request => {
  requireUser(request.user);
  const { announcementId } = request.params;
  const meta = JSON.parse(request.params.chatSeenMeta);
  const conversation = await new Parse.Query('Announcement').get(announcementId, MASTER);
  const seen = await new Parse.Query('ConversationSeen').equalTo('conversationId', conversation.id)
    .equalTo('memberId', request.user.id).first(MASTER) || new Parse.Object('ConversationSeen');
  await seen.save(defined({
    conversationId: conversation.id,
    memberId: request.user.id,
    memberName: meta.memberName,
    memberIcon: meta.memberIcon,
    timestamp: meta.timestamp,
  }), MASTER);
  return true;
});
