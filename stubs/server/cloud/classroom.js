/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the classroom
 * screens (activities/classroom). A class lives in a school (Class.schoolId); its addresses carry
 * the school as context (dashboard/school/<schoolId>/class/<classId>). Students are in a class when
 * Student.classIds holds it; an archived student keeps its school in archivedSchoolId (schoolId
 * and classIds cleared).
 *
 * getResponse:
 *   dashboard/<ctx>/<ctxId>/class/<id>?utcTime&timeZoneOffset  ClassDashboardResponse (HOME tab)
 *   profile/<ctx>/<ctxId>/class/<id>                           ClassDashboardResponse (OPTIONS tab)
 *   parents/<ctx>/<ctxId>/class/<id>/get                       ClassParentsResponse (PARENTS tab)
 *   chatdashboardV2/<ctx>/<ctxId>/class/<id>                   ClassChatDashboardResponseV2
 *   enquiry/<class|school>/<id>/<timestamp>/export/kids        students report: the file's address
 * cloud functions:
 *   getClassPublicInfo {profileType, profileId}                ClassPublicViewResponse (JSON text)
 *   getStudentsToAddInClass {schoolId, classId}                [KidProfileResponse] (JSON text)
 *   addStudentsConnectionsToClass {classId, students: "a,b"}   true
 *   getConnections {entityType, entityId, connections}         ConnectionResponse (JSON text) for
 *                                                              students / students_archive
 *   unLinkClassAndStudent {classId, studentId}                 true (student leaves the class)
 *   unLinkSchoolAndStudent {schoolId, studentId}               true (student archived)
 *   createObject student with archiveObjectId (entities.js)    unarchive
 */
const dispatch = require('./dispatch');
const entities = require('./entities');
const { MASTER, baseProfile } = require('./model');

function login(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  return user;
}

function getObject(className, id) {
  return new Parse.Query(className).get(id, MASTER).catch(() => {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `${className} ${id} not found`);
  });
}

async function hasRole(userId, entityType, entityId, role) {
  const count = await new Parse.Query('Membership').equalTo('userId', userId).equalTo('entityType', entityType)
    .equalTo('entityId', entityId).equalTo('role', role).count(MASTER);
  return count > 0;
}

/** Admin of a class: an admin of the class or of its school. */
async function isClassAdmin(userId, klass) {
  return (await hasRole(userId, 'class', klass.id, 'admin'))
    || (!!klass.get('schoolId') && await hasRole(userId, 'school', klass.get('schoolId'), 'admin'));
}

async function requireAdmin(allowed) {
  if (!(await allowed)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'admins only');
  }
}

async function schoolNameOf(schoolId) {
  if (!schoolId) {
    return undefined;
  }
  const school = await new Parse.Query('School').get(schoolId, MASTER).catch(() => null);
  return school ? school.get('entityName') : undefined;
}

function studentsOfClass(classId) {
  return new Parse.Query('Student').containsAll('classIds', [classId]).ascending('entityName').limit(1000).find(MASTER);
}

function studentsOfSchool(schoolId) {
  return new Parse.Query('Student').equalTo('schoolId', schoolId).ascending('entityName').limit(1000).find(MASTER);
}

/**
 * A kid's guardians as PersonInfo: the entries of Student.allGuardianMetaList (an invited guardian
 * has a phone or e-mail and no objectId) and the users holding a guardian Membership of the kid.
 */
async function guardiansOf(student) {
  const list = (student.get('allGuardianMetaList') || []).map(g => Object.assign({}, g));
  const memberships = await new Parse.Query('Membership').equalTo('entityType', 'student')
    .equalTo('entityId', student.id).equalTo('role', 'guardian').find(MASTER);
  const userIds = memberships.map(m => m.get('userId')).filter(id => id && !list.some(g => g.objectId === id));
  if (userIds.length > 0) {
    const users = await new Parse.Query(Parse.User).containedIn('objectId', userIds).find(MASTER);
    users.forEach(u => list.push({
      objectId: u.id,
      name: u.get('entityName'),
      phone: u.get('phone'),
      email: u.get('email'),
      icon: u.get('smallImageUri'),
    }));
  }
  return list;
}

function kidProfile(student) {
  return Object.assign(baseProfile(student, 'student'), {
    entityId: student.id,
    schoolId: student.get('schoolId') || student.get('archivedSchoolId'),
  });
}

async function classProfile(klass) {
  return Object.assign(baseProfile(klass, 'class'), {
    ctxType: 'school',
    ctxId: klass.get('schoolId'),
    classType: klass.get('classType'),
    sectionName: klass.get('sectionName'),
    schoolId: klass.get('schoolId'),
    schoolName: await schoolNameOf(klass.get('schoolId')),
  });
}

/*
 * Kid chats (read here; cloud/conversation.js writes them): an Announcement {entityType
 * "kidConversation", ownerType "student", ownerId <kidId>}, its messages Message {conversationId,
 * senderId, messageType, messagePart (JSON text), timestamp}, and ConversationSeen {conversationId,
 * memberId, timestamp} (a member's last look).
 */
async function kidChat(kidId, userId) {
  const conversation = await new Parse.Query('Announcement').equalTo('entityType', 'kidConversation')
    .equalTo('ownerType', 'student').equalTo('ownerId', kidId).first(MASTER);
  if (!conversation) {
    return { last: null, pending: 0 };
  }
  const messages = new Parse.Query('Message').equalTo('conversationId', conversation.id);
  const last = await messages.descending('timestamp').first(MASTER);
  const seen = await new Parse.Query('ConversationSeen').equalTo('conversationId', conversation.id)
    .equalTo('memberId', userId).first(MASTER);
  const pending = await new Parse.Query('Message').equalTo('conversationId', conversation.id)
    .notEqualTo('senderId', userId).greaterThan('timestamp', seen ? seen.get('timestamp') : -1).count(MASTER);
  return { last, pending };
}

function chatMessage(message) {
  let part = {};
  try {
    part = JSON.parse(message.get('messagePart') || '{}');
  } catch (e) {
    part = {};
  }
  return {
    message: part.message,
    senderName: message.get('senderName'),
    senderId: message.get('senderId'),
    senderIcon: message.get('senderIcon'),
    timestamp: message.get('timestamp'),
    type: message.get('messageType'),
    imageUri: part.imageUri,
  };
}

/**
 * The class's attendance sheet of the caller's today: the local date of utcTime shifted by
 * timeZoneOffset (minutes, positive west, as Date.getTimezoneOffset gives it). Sheets
 * (Attendance {classId, year, month (0-based), day, timeZoneOffset, studentAttendanceMetaList, ...})
 * are written by the attendance screens; answered as they answer them: utcTime = UTC midnight of
 * the day and timeZoneOffset in milliseconds east, so that the app's new Date(utcTime -
 * timeZoneOffset) is the local midnight of the day.
 */
async function todayAttendance(classId, query) {
  if (!query.utcTime) {
    return null;
  }
  const local = new Date(Number(query.utcTime) - Number(query.timeZoneOffset || 0) * 60000);
  const sheet = await new Parse.Query('Attendance').equalTo('classId', classId)
    .equalTo('year', local.getUTCFullYear()).equalTo('month', local.getUTCMonth()).equalTo('day', local.getUTCDate())
    .first(MASTER);
  if (!sheet) {
    return null;
  }
  return {
    objectId: sheet.id,
    utcTime: Date.UTC(sheet.get('year'), sheet.get('month'), sheet.get('day')),
    timeZoneOffset: -sheet.get('timeZoneOffset') * 60000,
    studentAttendanceMetaList: sheet.get('studentAttendanceMetaList'),
    day: sheet.get('day'),
    month: sheet.get('month'),
    year: sheet.get('year'),
    classId,
    schoolId: sheet.get('schoolId'),
    teacherId: sheet.get('teacherId'),
    updatedAt: sheet.updatedAt.getTime(),
  };
}

async function classDashboard({ params, query, user }) {
  login(user);
  const klass = await getObject('Class', params.id);
  const students = await studentsOfClass(klass.id);
  let pending = 0;
  for (const student of students) {
    pending += (await kidChat(student.id, user.id)).pending;
  }
  const profileResponse = await classProfile(klass);
  profileResponse.studentsCount = students.length;
  return {
    profileResponse,
    isAdmin: await isClassAdmin(user.id, klass),
    studentList: students.map(kidProfile),
    pendingConversationCount: String(pending),
    todayAttendanceResponse: await todayAttendance(klass.id, query),
  };
}

dispatch.get('dashboard/:ctxType/:ctxId/class/:id', classDashboard);
dispatch.get('profile/:ctxType/:ctxId/class/:id', classDashboard);

dispatch.get('parents/:ctxType/:ctxId/class/:id/get', async ({ params, user }) => {
  login(user);
  const klass = await getObject('Class', params.id);
  const students = await studentsOfClass(klass.id);
  const answer = {
    className: klass.get('entityName'),
    isAdmin: await isClassAdmin(user.id, klass),
    studentList: [],
    nConnectedParents: 0,
    nPendingParents: 0,
    nConnectedStudents: 0,
    nPendingStudents: 0,
    totalStudents: students.length,
  };
  for (const student of students) {
    const guardians = await guardiansOf(student);
    const connected = guardians.filter(g => g.objectId).length;
    answer.nConnectedParents += connected;
    answer.nPendingParents += guardians.length - connected;
    if (connected > 0) {
      answer.nConnectedStudents++;
    } else {
      answer.nPendingStudents++;
    }
    answer.studentList.push(Object.assign(kidProfile(student), { allGuardianMetaList: guardians }));
  }
  return answer;
});

dispatch.get('chatdashboardV2/:ctxType/:ctxId/class/:id', async ({ params, user }) => {
  login(user);
  const klass = await getObject('Class', params.id);
  const studentChatInfoList = [];
  for (const student of await studentsOfClass(klass.id)) {
    const chat = await kidChat(student.id, user.id);
    studentChatInfoList.push({
      entityInfo: {
        type: 'student',
        objectId: student.id,
        title: student.get('entityName'),
        smallImageUri: student.get('smallImageUri'),
        custom1: student.id,
      },
      snapshotMessageList: chat.last ? [chatMessage(chat.last)] : [],
      pendingReadCount: chat.pending,
    });
  }
  return {
    classTitle: klass.get('entityName'),
    isAdmin: await isClassAdmin(user.id, klass),
    studentChatInfoList,
  };
});

Parse.Cloud.define('getClassPublicInfo', async request => {
  const klass = await getObject('Class', request.params.profileId);
  const admins = await new Parse.Query('Membership').equalTo('entityType', 'class').equalTo('entityId', klass.id)
    .equalTo('role', 'admin').ascending('createdAt').find(MASTER);
  const adminUsers = await new Parse.Query(Parse.User).containedIn('objectId', admins.map(m => m.get('userId')))
    .find(MASTER);
  const adminList = admins.map(m => adminUsers.find(u => u.id === m.get('userId'))).filter(Boolean)
    .map(u => ({
      objectId: u.id,
      entityName: u.get('entityName'),
      entityType: 'user',
      smallImageUri: u.get('smallImageUri'),
      phone: u.get('phone'),
      email: u.get('email'),
    }));
  // the story board: the class's feed items (Feed {ownerType "class", ownerId, ...}), newest first
  const feeds = await new Parse.Query('Feed').equalTo('ownerType', 'class').equalTo('ownerId', klass.id)
    .descending('createdAt').limit(50).find(MASTER);
  const feedList = feeds.map(f => ({
    objectId: f.id,
    createdAt: f.createdAt.getTime(),
    feedType: f.get('feedType'),
    ownerType: 'class',
    ownerId: klass.id,
    senderId: f.get('senderId'),
    senderName: f.get('senderName'),
    senderIconId: f.get('senderIconId'),
    subject: f.get('subject'),
    message: f.get('message'),
    itemsList: (f.get('itemsList') || []).filter(item => item && item.itemUri),
  }));
  return JSON.stringify({ profileResponse: await classProfile(klass), adminList, feedList });
});

Parse.Cloud.define('getStudentsToAddInClass', async request => {
  login(request.user);
  const { schoolId, classId } = request.params;
  const students = await studentsOfSchool(schoolId);
  return JSON.stringify(students.filter(s => !(s.get('classIds') || []).includes(classId)).map(kidProfile));
});

Parse.Cloud.define('addStudentsConnectionsToClass', async request => {
  const user = login(request.user);
  const klass = await getObject('Class', request.params.classId);
  await requireAdmin(isClassAdmin(user.id, klass));
  const ids = (request.params.students || '').split(',').filter(Boolean);
  const students = await new Parse.Query('Student').containedIn('objectId', ids)
    .equalTo('schoolId', klass.get('schoolId')).find(MASTER);
  for (const student of students) {
    student.addUnique('classIds', klass.id);
  }
  await Parse.Object.saveAll(students, MASTER);
  return true;
});

Parse.Cloud.define('getConnections', async request => {
  const user = login(request.user);
  const { entityType, entityId, connections } = request.params;
  let students;
  if (entityType === 'class' && connections === 'students') {
    students = await studentsOfClass(entityId);
  } else if (entityType === 'school' && connections === 'students') {
    students = await studentsOfSchool(entityId);
  } else if (entityType === 'school' && connections === 'students_archive') {
    students = await new Parse.Query('Student').equalTo('archivedSchoolId', entityId).ascending('entityName')
      .limit(1000).find(MASTER);
  } else {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `no connections ${connections} of ${entityType}`);
  }
  const studentList = [];
  for (const student of students) {
    studentList.push(Object.assign(kidProfile(student), { allGuardianMetaList: await guardiansOf(student) }));
  }
  return JSON.stringify({ hasAdminAccess: await hasRole(user.id, entityType, entityId, 'admin'), studentList });
});

Parse.Cloud.define('unLinkClassAndStudent', async request => {
  const user = login(request.user);
  const klass = await getObject('Class', request.params.classId);
  await requireAdmin(isClassAdmin(user.id, klass));
  const student = await getObject('Student', request.params.studentId);
  student.remove('classIds', klass.id);
  await student.save(null, MASTER);
  return true;
});

Parse.Cloud.define('unLinkSchoolAndStudent', async request => {
  const user = login(request.user);
  const { schoolId, studentId } = request.params;
  await requireAdmin(hasRole(user.id, 'school', schoolId, 'admin'));
  const student = await getObject('Student', studentId);
  if (student.get('schoolId') !== schoolId) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'the student is not in this school');
  }
  student.set('archivedSchoolId', schoolId);
  student.unset('schoolId');
  student.set('classIds', []);
  await student.save(null, MASTER);
  return true;
});

// unarchive: the archived student comes back to the school (ctxId) with the fields the app sends
entities.on('student', {
  create: async (data, user) => {
    if (!data.archiveObjectId) {
      return undefined;
    }
    await requireAdmin(hasRole(user.id, 'school', data.ctxId, 'admin'));
    const student = await getObject('Student', data.archiveObjectId);
    if (student.get('archivedSchoolId') !== data.ctxId) {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'the student is not archived in this school');
    }
    for (const key of ['entityName', 'email', 'phone', 'smallImageUri']) {
      if (data[key] !== undefined && data[key] !== null) {
        student.set(key, data[key]);
      }
    }
    student.set('schoolId', data.ctxId);
    student.unset('archivedSchoolId');
    await student.save(null, MASTER);
    return student;
  },
});

/** A CSV cell. */
function cell(value) {
  const text = value === undefined || value === null ? '' : String(value);
  return /[",\n]/.test(text) ? `"${text.replace(/"/g, '""')}"` : text;
}

// students report: the class's or school's students who joined between startDate and the end of
// endDate's day (local midnights from the app's date dialog), stored as a CSV file
dispatch.get('enquiry/:type/:id/:timestamp/export/kids', async ({ params, body, user }) => {
  login(user);
  const students = params.type === 'class' ? await studentsOfClass(params.id) : await studentsOfSchool(params.id);
  const from = Number(body.startDate || 0);
  const to = Number(body.endDate || Date.now()) + 24 * 3600 * 1000;
  const rows = [['Name', 'Email', 'Phone', 'Guardians', 'Joined'].join(',')];
  for (const student of students.filter(s => s.createdAt.getTime() >= from && s.createdAt.getTime() < to)) {
    const guardians = (await guardiansOf(student)).map(g => [g.name, g.phone, g.email].filter(Boolean).join(' '));
    rows.push([student.get('entityName'), student.get('email'), student.get('phone'), guardians.join('; '),
      student.createdAt.toISOString().slice(0, 10)].map(cell).join(','));
  }
  const file = new Parse.File(`students_${params.type}_${params.timestamp}.csv`,
    { base64: Buffer.from(rows.join('\n') + '\n').toString('base64') }, 'text/csv');
  await file.save(MASTER);
  return file.url();
});

module.exports = { kidChat };
