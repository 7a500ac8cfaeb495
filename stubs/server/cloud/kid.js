/*
 * Stand-in for the app's cloud code (its server side is not in the repository): a kid (Student)
 * and its guardians.
 *   get  dashboard/<ctxType>/<ctxId>/student/<kid>   kid_dashboard/KidDashboardModel (About tab)
 *   get  profile/<ctxType>/<ctxId>/student/<kid>     KidOptionsModel, kid_guardians/KidGuardiansModel
 *        both Kid/KidDashboardResponse {isAdmin, isDirectAdmin, isSchoolAdmin, reviewItemSchema,
 *        profileResponse: KidProfileResponse}
 *   get  diary/student/<kid>/diary/null/<y>/<m0>/<d>/get   kid_diary/KidDiaryModel:
 *        Diary/ClassDiaryResponse from the DiaryEntry objects of the kid's classes (class diary)
 *   post review/school/<sid>/null/create {createParams}   KidDashboardModel.onReviewSave: stores
 *        the caller's Review of the school for the kid (one per reviewer and kid, replaced)
 *   post invite/student/<kid>/<guardianItemId>           KidGuardiansModel (resend invite)
 * A kid keeps its guardians in allGuardianMetaList (PersonInfo items: id, name, email, phone, icon,
 * meta1, objectId = the user once connected) and its addresses in addressList (Address items), the
 * lists the edit-object screen edits. A guardian named by the create form or added from the options
 * is invited by SMS and mail (recorded, see ../adapters/recorder.js), and connected once a user has
 * verified the guardian's phone (connectGuardians).
 */
const crypto = require('crypto');
const config = require('../config');
const dispatch = require('./dispatch');
const entities = require('./entities');
const fee = require('./fee');
const classroom = require('./classroom');
const { record } = require('../adapters/recorder');
const { sendSms } = require('./sms');
const { pushMembershipChange } = require('./push');
const { MASTER, baseProfile, entitiesById } = require('./model');

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

async function rolesOf(userId, entityType, entityId) {
  if (!entityId) {
    return [];
  }
  const memberships = await new Parse.Query('Membership')
    .equalTo('userId', userId).equalTo('entityType', entityType).equalTo('entityId', entityId)
    .find(MASTER);
  return memberships.map(m => m.get('role'));
}

/** A kid's admins: its direct admins and guardians, and the admins of its school. */
async function accessOf(userId, kid) {
  const direct = await rolesOf(userId, 'student', kid.id);
  const school = await rolesOf(userId, 'school', kid.get('schoolId'));
  const isDirectAdmin = direct.includes('admin') || direct.includes('guardian');
  const isSchoolAdmin = school.includes('admin');
  return { isDirectAdmin, isSchoolAdmin, isAdmin: isDirectAdmin || isSchoolAdmin };
}

async function getKid(id) {
  return new Parse.Query('Student').get(id, MASTER);
}

function schoolProfile(school) {
  return Object.assign(baseProfile(school, 'school'), {
    area: school.get('area'),
    pinCode: school.get('pinCode'),
    website: school.get('website'),
    publicCode: school.get('publicCode'),
  });
}

/** The bills of the kid that this user has not opened (cloud/fee.js). */
async function unseenBillCount(kid, userId) {
  return fee.unseenBillCount(kid.id, userId);
}

/** Messages of the kid's parents-teachers chat this user has not seen (cloud/classroom.js). */
async function pendingMessageCount(kid, userId) {
  return (await classroom.kidChat(kid.id, userId)).pending;
}

function reviewItem(review) {
  return {
    reviewerId: review.get('reviewerId'),
    reviewerName: review.get('reviewerName'),
    reviewTitle: review.get('reviewTitle'),
    reviewMessage: review.get('reviewMessage'),
    rating: review.get('rating'),
    maxRating: review.get('maxRating'),
    ratingTag: review.get('ratingTag'),
    reviewDate: review.get('reviewDate'),
    schoolId: review.get('schoolId'),
    studentId: review.get('studentId'),
    studentName: review.get('studentName'),
    entityType: 'school',
  };
}

async function kidResponse({ params, user }) {
  requireUser(user);
  const kid = await getKid(params.id);
  const access = await accessOf(user.id, kid);
  const schoolId = kid.get('schoolId');
  const school = schoolId ? await new Parse.Query('School').get(schoolId, MASTER).catch(() => null) : null;
  const classes = await entitiesById('class', kid.get('classIds') || []);
  const review = schoolId ? await new Parse.Query('Review').equalTo('schoolId', schoolId)
    .equalTo('studentId', kid.id).equalTo('reviewerId', user.id).first(MASTER) : null;

  return Object.assign(access, {
    reviewItemSchema: review ? reviewItem(review) : null,
    profileResponse: Object.assign(baseProfile(kid, 'student'), {
      ctxType: kid.get('ctxType'),
      ctxId: kid.get('ctxId'),
      schoolId,
      schoolName: school ? school.get('entityName') : undefined,
      school: school ? schoolProfile(school) : null,
      classList: [...classes.values()].map(c => Object.assign(baseProfile(c, 'class'), {
        classType: c.get('classType'),
        schoolId: c.get('schoolId'),
      })),
      addressList: kid.get('addressList') || [],
      allGuardianMetaList: kid.get('allGuardianMetaList') || [],
      sex: kid.get('sex'),
      DOB: kid.get('DOB'),
      bloodGroup: kid.get('bloodGroup'),
      unseenBillCount: String(await unseenBillCount(kid, user.id)),
      pendingConversationCount: String(await pendingMessageCount(kid, user.id)),
    }),
  });
}

dispatch.get('dashboard/:ctxType/:ctxId/student/:id', kidResponse);
dispatch.get('profile/:ctxType/:ctxId/student/:id', kidResponse);

/** A phone as the app normalizes it (util/Utils.getNormalizedPhone): an Indian mobile as +91 and ten digits. */
function normalizedPhone(phone) {
  const prefix = ['', '091', '+91', '91', '0']
    .find(p => phone.startsWith(p) && /^[789].{9}$/.test(phone.slice(p.length)));
  return prefix === undefined ? phone : '+91' + phone.slice(prefix.length);
}

/**
 * Connects the invited guardians (allGuardianMetaList entries without objectId) that name this phone to
 * the user who verified it, when there is one: the entry gets the user's objectId (and name where it has
 * none), the user the kid's guardian Membership and a data push on its channel (its screens reload).
 */
async function connectGuardians(phone) {
  phone = phone && normalizedPhone(phone);
  const user = phone && await new Parse.Query(Parse.User).equalTo('phone', phone).equalTo('phoneVerified', true)
    .first(MASTER);
  if (!user) {
    return;
  }
  const invited = g => !g.objectId && g.phone && normalizedPhone(g.phone) === phone;
  const kids = (await new Parse.Query('Student').exists('allGuardianMetaList').limit(1000).find(MASTER))
    .filter(kid => kid.get('allGuardianMetaList').some(invited));
  for (const kid of kids) {
    await kid.save({ allGuardianMetaList: kid.get('allGuardianMetaList').map(g => !invited(g) ? g
      : Object.assign({}, g, { objectId: user.id, name: g.name || user.get('entityName') })) }, MASTER);
    if (!(await rolesOf(user.id, 'student', kid.id)).includes('guardian')) {
      await new Parse.Object('Membership')
        .save({ userId: user.id, entityType: 'student', entityId: kid.id, role: 'guardian' }, MASTER);
    }
  }
  if (kids.length > 0) {
    await pushMembershipChange([user.id]);
  }
}

/**
 * Sends a guardian of kid the invitation to connect, by SMS to the phone and mail to the e-mail, and
 * connects it at once when a user has verified that phone already.
 */
async function sendInvite(kid, guardian, inviterName) {
  const text = `${inviterName || 'Your kid\'s school'} invites you to connect to ${kid.get('entityName')} on Konnect.`;
  if (guardian.phone) {
    sendSms(guardian.phone, text, 'guardianInvite');
  }
  if (guardian.email) {
    record(config.logs.mail, { kind: 'guardianInvite', to: guardian.email, subject: 'Konnect invitation', text });
  }
  await connectGuardians(guardian.phone);
}

/** createObject's step for a kid: the parent's e-mail and phone become an invited guardian. */
entities.onCreate('student', async (kid, data, user) => {
  const guardian = { id: crypto.randomUUID(), email: data.email, phone: data.phone, meta1: 'Guardian', objectId: '' };
  kid.set('allGuardianMetaList', [guardian]);
  await kid.save(null, MASTER);
  await sendInvite(kid, guardian, user.get('entityName'));
});

dispatch.post('invite/student/:kid/:guardianId', async ({ params, user }) => {
  requireUser(user);
  const kid = await getKid(params.kid);
  if (!(await accessOf(user.id, kid)).isAdmin) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only an admin of the kid invites');
  }
  const guardian = (kid.get('allGuardianMetaList') || []).find(g => g.id === params.guardianId);
  if (!guardian) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such guardian');
  }
  await sendInvite(kid, guardian, user.get('entityName'));
  return { status: 'sent' };
});

dispatch.post('review/school/:sid/null/create', async ({ params, body, user }) => {
  requireUser(user);
  const item = JSON.parse(body.createParams);
  const kid = await getKid(item.studentId);
  if (!(await accessOf(user.id, kid)).isDirectAdmin || kid.get('schoolId') !== params.sid) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'a kid\'s guardian reviews the kid\'s school');
  }
  const me = await new Parse.Query(Parse.User).get(user.id, MASTER);
  const review = await new Parse.Query('Review').equalTo('schoolId', params.sid)
    .equalTo('studentId', kid.id).equalTo('reviewerId', me.id).first(MASTER) || new Parse.Object('Review');
  await review.save({
    schoolId: params.sid,
    studentId: kid.id,
    studentName: kid.get('entityName'),
    reviewerId: me.id,
    reviewerName: me.get('entityName'),
    reviewTitle: item.reviewTitle,
    reviewMessage: item.reviewMessage,
    rating: item.rating,
    maxRating: item.maxRating,
    ratingTag: item.ratingTag,
    reviewDate: Date.now(),
  }, MASTER);
  return { reviewItem: reviewItem(review) };
});

/**
 * The kid's diary for one day: the DiaryEntry objects of the kid's classes (ctxType class,
 * ctxId) whose recipients (studentMetaList) are the whole class or include the kid, in the shape
 * of DiaryItemSchema; and the dates that have such entries (UTC instant of local midnight).
 */
dispatch.get('diary/student/:id/diary/null/:year/:month/:day/get', async ({ params, user }) => {
  requireUser(user);
  const kid = await getKid(params.id);
  const access = await accessOf(user.id, kid);
  if (!access.isAdmin) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'a kid\'s diary is read by its admins');
  }
  const classIds = kid.get('classIds') || [];
  const classes = await entitiesById('class', classIds);
  const entries = (await new Parse.Query('DiaryEntry').equalTo('ctxType', 'class').containedIn('ctxId', classIds)
    .ascending('createdAt').limit(1000).find(MASTER))
    .filter(e => {
      const to = e.get('studentMetaList') || [];
      return to.length === 0 || to.some(s => s.objectId === kid.id);
    });
  const localMidnight = e => Date.UTC(e.get('year'), e.get('month'), e.get('day')) - (e.get('timezoneOffset') || 0);
  const year = Number(params.year);
  const month = Number(params.month);
  const day = Number(params.day);
  const ofDay = entries.filter(e => e.get('year') === year && e.get('month') === month && e.get('day') === day);
  const zoned = ofDay.length > 0 ? ofDay[0] : entries[entries.length - 1];
  return {
    hasAdminAccess: false,
    timeZoneOffset: zoned ? Math.round((zoned.get('timezoneOffset') || 0) / 60000) : 0,
    diaryDateList: [...new Set(entries.map(localMidnight))].sort((a, b) => a - b),
    entryList: ofDay.map(e => ({
      objectId: e.id,
      diaryDate: localMidnight(e),
      createdAt: e.createdAt.getTime(),
      timeZoneOffset: e.get('timezoneOffset'),
      day: e.get('day'),
      month: e.get('month'),
      year: e.get('year'),
      entryType: e.get('entryType'),
      classId: e.get('ctxId'),
      klassName: classes.has(e.get('ctxId')) ? classes.get(e.get('ctxId')).get('entityName') : undefined,
      entityId: e.get('ctxId'),
      entityType: 'class',
      message: e.get('message'),
      senderName: e.get('senderName'),
      senderIconId: e.get('senderIcon'),
      startDate: e.get('startDate'),
      endDate: e.get('endDate'),
      title: e.get('title'),
      channels: e.get('channels'),
      itemsList: e.get('imageList'),
      studentMetaList: e.get('studentMetaList'),
      activityInfo: e.get('activityInfo'),
      rewardMetaList: e.get('rewardMetaList'),
    })),
  };
});

module.exports = { accessOf, rolesOf, sendInvite, connectGuardians };
