/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the class diary.
 * getResponse:
 *   diary/class/<classId>/<type>/<id>/<Y>/<M0>/<D>/get     activities/classroom/diary/class_diary
 *       (the class dashboard's DIARY tab): schemas/response/Diary/ClassDiaryResponse
 *   diaryentry/class/<classId>/<type>/<id>/<Y>/<M0>/<D>/get?addType=&addId=
 *       activities/classroom/diary/create_diary_entry: DiaryEntryResponse (the entry when <id> is
 *       one, the class's students, the school's diary templates, the chosen activity)
 *   diary/class/null/activities                            activities/classroom/diary/select_diary_event:
 *       DiaryActivityResponse (the activity catalogue below)
 * postResponse:
 *   diaryentry/class/<classId>/<type>/<id>/<Y>/<M0>/<D>/create|update {createParamsJson}
 *       CreateDiaryEntryModel (ModelBase.defaultPostToServer): stores or updates a DiaryEntry
 *   diary/class/<classId>/<type>/<id>/<Y>/<M0>/<D>/email   ClassDiaryModel ("Email today's diary"):
 *       mails the day's entries to the guardians of the class's students (recorded in the mail log)
 *
 * Time zones: an entry is saved with its local day (year, 0-based month, day) and timezoneOffset in
 * milliseconds east; it is stored with diaryDate = the UTC instant of that local midnight. The
 * diary answer carries timeZoneOffset in minutes east, that of the calling device (the time zone
 * its installation reports), and diaryDateList as the UTC instants of local midnight in that zone.
 */
const dispatch = require('./dispatch');
const config = require('../config');
const { record } = require('../adapters/recorder');
const { MASTER } = require('./model');
const { isClassAdmin, classStudents } = require('./attendance');
const { templateSchema } = require('./school');

/** The activity types a teacher picks from (DiaryActivitySchema). */
const ACTIVITIES = [
  { id: 'meal', title: 'Meal', description: 'What and how much was eaten', defaultTitleText: 'Lunch',
    defaultNoteText: '', startTimeTitle: 'Time', endTimeTitle: '', hasEndTime: false, isDescMandatory: true },
  { id: 'nap', title: 'Nap', description: 'When the child slept', defaultTitleText: 'Afternoon nap',
    defaultNoteText: 'Slept well', startTimeTitle: 'From', endTimeTitle: 'To', hasEndTime: true, isDescMandatory: false },
  { id: 'play', title: 'Play', description: 'Games and outdoor play', defaultTitleText: 'Outdoor play',
    defaultNoteText: '', startTimeTitle: 'From', endTimeTitle: 'To', hasEndTime: true, isDescMandatory: false },
  { id: 'potty', title: 'Potty', description: 'Toilet and diaper changes', defaultTitleText: 'Diaper change',
    defaultNoteText: '', startTimeTitle: 'Time', endTimeTitle: '', hasEndTime: false, isDescMandatory: false },
  { id: 'medicine', title: 'Medicine', description: 'Medicine given', defaultTitleText: 'Medicine given',
    defaultNoteText: '', startTimeTitle: 'Time', endTimeTitle: '', hasEndTime: false, isDescMandatory: true },
];

/** Minutes east of UTC of an IANA time zone at instant at. */
function zoneOffsetMinutes(timeZone, at) {
  const parts = new Intl.DateTimeFormat('en-US', {
    timeZone, hourCycle: 'h23', year: 'numeric', month: 'numeric', day: 'numeric',
    hour: 'numeric', minute: 'numeric', second: 'numeric',
  }).formatToParts(at);
  const get = type => Number(parts.find(p => p.type === type).value);
  const wall = Date.UTC(get('year'), get('month') - 1, get('day'), get('hour'), get('minute'), get('second'));
  return Math.round((wall - Math.floor(at / 1000) * 1000) / 60000);
}

/**
 * Minutes east of the calling device: the time zone its installation reports, else the zone the
 * class's latest entry was saved in, else UTC.
 */
async function callerOffsetMinutes(installationId, classId) {
  if (installationId) {
    const installation = await new Parse.Query(Parse.Installation)
      .equalTo('installationId', installationId)
      .first(MASTER);
    if (installation && installation.get('timeZone')) {
      return zoneOffsetMinutes(installation.get('timeZone'), Date.now());
    }
  }
  const latest = await new Parse.Query('DiaryEntry').equalTo('classId', classId).descending('createdAt').first(MASTER);
  return latest ? Math.round(latest.get('timezoneOffset') / 60000) : 0;
}

/** DiaryItemSchema of a stored entry. */
function diaryItem(entry) {
  return {
    objectId: entry.id,
    diaryDate: entry.get('diaryDate'),
    createdAt: entry.createdAt.getTime(),
    timeZoneOffset: Math.round(entry.get('timezoneOffset') / 60000),
    day: entry.get('day'),
    month: entry.get('month'),
    year: entry.get('year'),
    entryType: entry.get('entryType'),
    classId: entry.get('classId'),
    klassName: entry.get('klassName'),
    entityId: entry.get('classId'),
    entityType: 'diary',
    message: entry.get('message'),
    senderName: entry.get('senderName'),
    senderIconId: entry.get('senderIcon'),
    startDate: entry.get('startDate'),
    endDate: entry.get('endDate'),
    title: entry.get('title'),
    channels: entry.get('channels'),
    itemsList: entry.get('imageList'),
    studentMetaList: entry.get('studentMetaList'),
    activityInfo: entry.get('activityInfo'),
    rewardMetaList: entry.get('rewardMetaList'),
  };
}

function entriesOfDay(classId, year, month, day) {
  return new Parse.Query('DiaryEntry')
    .equalTo('classId', classId)
    .equalTo('year', year)
    .equalTo('month', month)
    .equalTo('day', day)
    .descending('createdAt')
    .limit(1000)
    .find(MASTER);
}

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

async function requireClassAdmin(user, classId) {
  requireUser(user);
  const klass = await new Parse.Query('Class').get(classId, MASTER);
  if (!(await isClassAdmin(user.id, klass))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'the diary is written by an admin of the class');
  }
  return klass;
}

function dayOf(params) {
  return { year: Number(params.y), month: Number(params.m), day: Number(params.d) };
}

dispatch.get('diary/class/:classId/:type/:id/:y/:m/:d/get', async ({ params, user, installationId }) => {
  requireUser(user);
  const klass = await new Parse.Query('Class').get(params.classId, MASTER);
  const { year, month, day } = dayOf(params);
  const offset = await callerOffsetMinutes(installationId, klass.id);

  const all = await new Parse.Query('DiaryEntry').equalTo('classId', klass.id).select('year', 'month', 'day')
    .limit(10000).find(MASTER);
  const days = [...new Set(all.map(e => Date.UTC(e.get('year'), e.get('month'), e.get('day'))))].sort((a, b) => a - b);

  return {
    hasAdminAccess: await isClassAdmin(user.id, klass),
    timeZoneOffset: offset,
    diaryDateList: days.map(d => d - offset * 60000),
    entryList: (await entriesOfDay(klass.id, year, month, day)).map(diaryItem),
  };
});

dispatch.get('diary/class/null/activities', async () => ({ activityList: ACTIVITIES }));

dispatch.get('diaryentry/class/:classId/:type/:id/:y/:m/:d/get', async ({ params, query, user }) => {
  const klass = await requireClassAdmin(user, params.classId);
  let entry = null;
  if (params.id !== 'null') {
    entry = diaryItem(await new Parse.Query('DiaryEntry').equalTo('classId', klass.id).get(params.id, MASTER));
  }
  let templateList = [];
  if (query.addType !== 'reward') {
    const templates = await new Parse.Query('Template')
      .equalTo('schoolId', klass.get('schoolId'))
      .startsWith('templateType', 'diary_')
      .ascending('createdAt')
      .find(MASTER);
    templateList = templates.map(templateSchema);
  }
  return {
    entry,
    studentList: await classStudents(klass.id),
    templateList,
    activityInfo: ACTIVITIES.find(a => a.id === query.addId),
  };
});

async function saveEntry({ params, body, user }) {
  const klass = await requireClassAdmin(user, params.classId);
  const item = JSON.parse(body.createParamsJson);
  let entry;
  if (params.id !== 'null') {
    entry = await new Parse.Query('DiaryEntry').equalTo('classId', klass.id).get(params.id, MASTER);
  } else {
    entry = new Parse.Object('DiaryEntry');
  }
  const studentMetaList = item.studentMetaList || [];
  const fields = {
    classId: klass.id,
    klassName: klass.get('entityName'),
    schoolId: klass.get('schoolId'),
    ctxType: item.ctxType,
    ctxId: item.ctxId,
    year: item.year,
    month: item.month,
    day: item.day,
    timezoneOffset: item.timezoneOffset,
    diaryDate: Date.UTC(item.year, item.month, item.day) - item.timezoneOffset,
    entryType: item.entryType,
    startDate: item.startDate,
    endDate: item.endDate,
    senderName: item.senderName,
    senderId: user.id,
    senderIcon: item.senderIcon,
    title: item.title,
    message: item.message,
    activityInfo: item.activityInfo,
    channels: item.channels || [],
    imageList: item.imageList || [],
    studentMetaList,
    studentIds: studentMetaList.map(s => s.objectId),
    rewardMetaList: item.rewardMetaList,
  };
  // keys the app left out (entryType, activityInfo, rewardMetaList, ...) are cleared, not set
  for (const [key, value] of Object.entries(fields)) {
    if (value === undefined) {
      if (entry.has(key)) {
        entry.unset(key);
      }
    } else {
      entry.set(key, value);
    }
  }
  await entry.save(null, MASTER);
  return entry.id;
}

dispatch.post('diaryentry/class/:classId/:type/:id/:y/:m/:d/create', saveEntry);
dispatch.post('diaryentry/class/:classId/:type/:id/:y/:m/:d/update', saveEntry);

dispatch.post('diary/class/:classId/:type/:id/:y/:m/:d/email', async ({ params, user }) => {
  const klass = await requireClassAdmin(user, params.classId);
  const { year, month, day } = dayOf(params);
  const entries = await entriesOfDay(klass.id, year, month, day);

  const students = await classStudents(klass.id);
  const guardianships = await new Parse.Query('Membership')
    .equalTo('entityType', 'student')
    .equalTo('role', 'guardian')
    .containedIn('entityId', students.map(s => s.objectId))
    .limit(1000)
    .find(MASTER);
  const guardians = await new Parse.Query(Parse.User)
    .containedIn('objectId', [...new Set(guardianships.map(m => m.get('userId')))])
    .limit(1000)
    .find(MASTER);
  const to = guardians.map(g => g.get('email')).filter(Boolean);

  const date = `${day} ${new Date(Date.UTC(year, month, day)).toLocaleString('en-US', { month: 'long', timeZone: 'UTC' })} ${year}`;
  const lines = entries.slice().reverse().map(e => {
    const reward = (e.get('rewardMetaList') || [])[0];
    const heading = reward ? reward.description : e.get('title');
    const names = (e.get('studentMetaList') || []).map(s => s.entityName).join(', ');
    const whom = (e.get('channels') || []).includes('class_' + klass.id) ? 'Class' : names;
    return `${heading} (${whom})` + (e.get('message') ? `\n${e.get('message')}` : '');
  });
  const subject = `${klass.get('entityName')} diary, ${date}`;
  const text = lines.length ? lines.join('\n\n') : 'No diary updates today.';
  record(config.logs.mail, { kind: 'diary', to, subject, text });
  return 'sent';
});

module.exports = { zoneOffsetMinutes };
