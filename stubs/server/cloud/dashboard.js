/*
 * Stand-in for the app's cloud code (its server side is not in the repository): dashboard
 * addresses (getResponse):
 *   dashboard/<ctxType>/<ctxId>/user/<me>   activities/user_dashboard/UserDashboardFragment ->
 *       UserDashboardModel: schemas/response/User/UserDashboardResponse
 *       {profileResponse: UserProfileResponse with kidList, classList, schoolList, franchiseList,
 *        groupList; notificationsList: the user's pending requests}.
 * Each card's ctxType/ctxId is the context its dashboard is opened in: a class or a kid in its
 * school, a group in the entity it belongs to, a school or a franchise in the user.
 */
const dispatch = require('./dispatch');
const { MASTER, CLASS_OF_TYPE, membershipsOfUser, entitiesById, baseProfile } = require('./model');

function idsOfType(memberships, entityType) {
  const ids = memberships.filter(m => m.get('entityType') === entityType).map(m => m.get('entityId'));
  return [...new Set(ids)];
}

function inOrder(ids, byId) {
  return ids.filter(id => byId.has(id)).map(id => byId.get(id));
}

/** Name of the entity (or user) a group belongs to: GroupProfileResponse.ctxName. */
async function contextName(ctxType, ctxId) {
  if (ctxType === 'user') {
    const user = await new Parse.Query(Parse.User).get(ctxId, MASTER).catch(() => null);
    return user ? user.get('entityName') : undefined;
  }
  if (!CLASS_OF_TYPE[ctxType]) {
    return undefined;
  }
  const entity = await new Parse.Query(CLASS_OF_TYPE[ctxType]).get(ctxId, MASTER).catch(() => null);
  return entity ? entity.get('entityName') : undefined;
}

function studentsInClass(classId) {
  return new Parse.Query('Student').containsAll('classIds', [classId]).count(MASTER);
}

function notificationItem(n) {
  return {
    objectId: n.id,
    entityType: n.get('entityType'),
    ownerType: n.get('ownerType'),
    title: n.get('title'),
    body: n.get('body'),
    message: n.get('message'),
    keyList: n.get('keyList'),
    icon: n.get('icon'),
    clickUri: n.get('clickUri'),
    senderId: n.get('senderId'),
    senderName: n.get('senderName'),
    requestId: n.get('requestId'),
    requestStatus: n.get('requestStatus'),
    createdAt: n.createdAt.getTime(),
    updatedAt: n.updatedAt.getTime(),
  };
}

/** The user's own fields of UserProfileResponse (the dashboard adds its lists). */
function userProfile(me) {
  return {
    objectId: me.id,
    entityName: me.get('entityName'),
    entityType: me.get('entityType') || 'user',
    smallImageUri: me.get('smallImageUri'),
    midImageUri: me.get('midImageUri'),
    largeImageUri: me.get('largeImageUri'),
    email: me.get('email'),
    phone: me.get('phone'),
    ctxType: 'user',
    ctxId: me.id,
    sex: me.get('sex'),
    loginType: me.get('loginType'),
    mailList: me.get('mailList'),
    mobileList: me.get('mobileList'),
    phoneVerified: me.get('phoneVerified'),
    emailVerified: me.get('emailVerified'),
  };
}

async function userDashboard({ params, user }) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  if (params.id !== user.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'a user dashboard is read by its user');
  }
  const me = await new Parse.Query(Parse.User).get(user.id, MASTER);
  const memberships = await membershipsOfUser(me.id);

  const ids = {};
  const byId = {};
  for (const type of Object.keys(CLASS_OF_TYPE)) {
    ids[type] = idsOfType(memberships, type);
    byId[type] = await entitiesById(type, ids[type]);
  }
  const kids = inOrder(ids.student, byId.student);
  const classes = inOrder(ids.class, byId.class);

  const schoolIds = [...kids, ...classes].map(o => o.get('schoolId')).filter(Boolean);
  const schoolsReferenced = await entitiesById('school', [...new Set(schoolIds)]);
  const schoolName = id => (schoolsReferenced.has(id) ? schoolsReferenced.get(id).get('entityName') : undefined);

  const kidList = kids.map(kid => Object.assign(baseProfile(kid, 'student'), {
    ctxType: kid.get('schoolId') ? 'school' : 'user',
    ctxId: kid.get('schoolId') || me.id,
    schoolId: kid.get('schoolId'),
    schoolName: schoolName(kid.get('schoolId')),
  }));

  const classList = [];
  for (const klass of classes) {
    classList.push(Object.assign(baseProfile(klass, 'class'), {
      ctxType: 'school',
      ctxId: klass.get('schoolId'),
      classType: klass.get('classType'),
      sectionName: klass.get('sectionName'),
      schoolId: klass.get('schoolId'),
      schoolName: schoolName(klass.get('schoolId')),
      studentsCount: await studentsInClass(klass.id),
    }));
  }

  const schoolList = inOrder(ids.school, byId.school).map(school => Object.assign(baseProfile(school, 'school'), {
    ctxType: 'user',
    ctxId: me.id,
    area: school.get('area'),
    pinCode: school.get('pinCode'),
    website: school.get('website'),
    publicCode: school.get('publicCode'),
  }));

  const franchiseList = inOrder(ids.franchise, byId.franchise).map(franchise => Object.assign(baseProfile(franchise, 'franchise'), {
    ctxType: 'user',
    ctxId: me.id,
    pinCode: franchise.get('pinCode'),
    website: franchise.get('website'),
    publicCode: franchise.get('publicCode'),
  }));

  const groupList = [];
  for (const group of inOrder(ids.group, byId.group)) {
    // the card's subtitle is built from ctxType, which the app requires non-null
    const ctxType = group.get('ctxType') || 'user';
    const ctxId = group.get('ctxId') || group.get('createdBy') || me.id;
    groupList.push(Object.assign(baseProfile(group, 'group'), {
      ctxType,
      ctxId,
      ctxName: await contextName(ctxType, ctxId),
    }));
  }

  const requests = await new Parse.Query('Notification')
    .equalTo('userId', me.id)
    .exists('requestId')
    .equalTo('requestStatus', 'pending')
    .descending('createdAt')
    .find(MASTER);

  return {
    profileResponse: Object.assign(userProfile(me), {
      kidList,
      classList,
      schoolList,
      franchiseList,
      groupList,
    }),
    notificationsList: requests.map(notificationItem),
  };
}

dispatch.get('dashboard/:ctxType/:ctxId/user/:id', userDashboard);

module.exports = { userProfile, notificationItem };
