/*
 * Stand-in for the app's cloud code (its server side is not in the repository): admission
 * enquiries of a school or franchise (activities/enquiry/*). One stored `Enquiry` per enquiry (see
 * ../README.md); they are read and changed by an admin of the school or franchise.
 *
 * getResponse:
 *   enquiry/<ctxType>/<ctxId>/<millis>/get     EnquiryDashboard  Enquiry/EnquiryDashboardResponse:
 *                        counts, upcoming follow-ups (in progress, a next follow-up set, soonest
 *                        first) and the recent others (last changed first)
 *   enquiry/<ctxType>/<ctxId>/<millis>/export/enquiry   EnquiryDashboard export: the enquiries as
 *                        CSV in a Parse file; answers its URL
 *   enquiry/<enquiryId>/get                    EnquiryView, EnquiryCreate (edit)  Enquiry/EnquiryItemSchema
 *   enquirycreate/<ctxType>/<ctxId>            EnquiryCreate (new): the blank enquiry
 * postResponse:
 *   enquiry/<ctxType>/<ctxId>/create, enquiry/<ctxType>/<ctxId>/enquiry/<id>/update
 *                        createParamsJson: Enquiry/EnquiryItemCreateSchema
 *   enquiry/status/<id>/update {status}        inprogress | converted | rejected
 *   enquiry/interest/<id>/update {interest}    0 low, 1 mid, 2 high
 *   enquiry/followup/<id>/add {followUp, nextFollowUpTime}   followUp: Enquiry/EnquiryFollowUpNoteSchema
 *   enquiry/<id>/delete
 */
const dispatch = require('./dispatch');
const { MASTER, CLASS_OF_TYPE } = require('./model');

const STATUSES = ['inprogress', 'converted', 'rejected'];

function needUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

async function needAdmin(user, ctxType, ctxId) {
  needUser(user);
  const count = await new Parse.Query('Membership').equalTo('userId', user.id).equalTo('entityType', ctxType)
    .equalTo('entityId', ctxId).equalTo('role', 'admin').count(MASTER);
  if (count === 0) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'enquiries are kept by the admins');
  }
}

async function enquiryFor(user, id) {
  needUser(user);
  const enquiry = await new Parse.Query('Enquiry').get(id, MASTER).catch(() => {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no Enquiry ${id}`);
  });
  await needAdmin(user, enquiry.get('ctxType'), enquiry.get('ctxId'));
  return enquiry;
}

function enquiriesOf(ctxType, ctxId) {
  return new Parse.Query('Enquiry').equalTo('ctxType', ctxType).equalTo('ctxId', ctxId)
    .descending('updatedAt').limit(1000).find(MASTER);
}

/** Enquiry/EnquiryItemSchema of a stored enquiry. */
function enquiryItem(e) {
  const followUpList = e.get('followUpList') || [];
  return {
    objectId: e.id,
    entityType: 'enquiry',
    entityId: e.id,
    ctxType: e.get('ctxType'),
    ctxId: e.get('ctxId'),
    attenderId: e.get('attenderId'),
    attenderName: e.get('attenderName'),
    seekerName: e.get('seekerName'),
    seekerMobile: e.get('seekerMobile'),
    seekerEmail: e.get('seekerEmail'),
    seekerType: e.get('seekerType'),
    seekerOrganisation: e.get('seekerOrganisation'),
    seekerMeta: e.get('seekerMeta'),
    status: e.get('status'),
    createdAt: e.createdAt.getTime(),
    nextFollowUpTime: e.get('nextFollowUpTime') || 0,
    nextFollowUpNote: e.get('nextFollowUpNote'),
    hasFollowUps: followUpList.length > 0,
    followUpList,
    interestLevel: e.get('interestLevel') || 0,
  };
}

dispatch.get('enquiry/:ctxType/:ctxId/:timestamp/get', async ({ params, user }) => {
  await needAdmin(user, params.ctxType, params.ctxId);
  const all = await enquiriesOf(params.ctxType, params.ctxId);
  const upcoming = all.filter(e => e.get('status') === 'inprogress' && e.get('nextFollowUpTime') > 0)
    .sort((a, b) => a.get('nextFollowUpTime') - b.get('nextFollowUpTime'));
  const recent = all.filter(e => !upcoming.includes(e));
  const count = status => all.filter(e => e.get('status') === status).length;
  return {
    ctxType: params.ctxType,
    ctxId: params.ctxId,
    total: all.length,
    converted: count('converted'),
    rejected: count('rejected'),
    remaining: count('inprogress'),
    upcomingFollowups: upcoming.map(enquiryItem),
    recentFollowups: recent.map(enquiryItem),
  };
});

function csvField(value) {
  const text = value === undefined || value === null ? '' : String(value);
  return /[",\n]/.test(text) ? `"${text.replace(/"/g, '""')}"` : text;
}

function day(millis) {
  return millis ? new Date(millis).toISOString().slice(0, 10) : '';
}

dispatch.get('enquiry/:ctxType/:ctxId/:timestamp/export/enquiry', async ({ params, user }) => {
  await needAdmin(user, params.ctxType, params.ctxId);
  const all = await new Parse.Query('Enquiry').equalTo('ctxType', params.ctxType).equalTo('ctxId', params.ctxId)
    .ascending('createdAt').limit(1000).find(MASTER);
  const lines = [['Date', 'Child', 'Age', 'Class', 'Father', 'Mobile', 'Email', 'Mother', 'Status', 'Interest',
    'Next follow up', 'Last note']];
  for (const e of all) {
    const meta = e.get('seekerMeta') ? JSON.parse(e.get('seekerMeta')) : {};
    lines.push([day(e.createdAt.getTime()), meta.childName, meta.childAge, meta.classroom, e.get('seekerName'),
      e.get('seekerMobile'), e.get('seekerEmail'), meta.motherName, e.get('status'), e.get('interestLevel') || 0,
      day(e.get('nextFollowUpTime')), e.get('nextFollowUpNote')]);
  }
  const csv = lines.map(line => line.map(csvField).join(',')).join('\n') + '\n';
  const file = new Parse.File(`enquiry_report_${params.ctxId}_${params.timestamp}.csv`,
    { base64: Buffer.from(csv, 'utf8').toString('base64') }, 'text/csv');
  await file.save(MASTER);
  return file.url();
});

dispatch.get('enquiry/:id/get', async ({ params, user }) => enquiryItem(await enquiryFor(user, params.id)));

/** A new enquiry's form starts blank. */
dispatch.get('enquirycreate/:ctxType/:ctxId', async ({ params, user }) => {
  await needAdmin(user, params.ctxType, params.ctxId);
  return {};
});

/** The fields of Enquiry/EnquiryItemCreateSchema that the form sends. */
function formFields(body) {
  const form = JSON.parse(body.createParamsJson);
  const fields = {};
  for (const key of ['seekerName', 'seekerMobile', 'seekerEmail', 'seekerType', 'seekerOrganisation', 'seekerMeta']) {
    if (form[key] !== undefined && form[key] !== null) {
      fields[key] = form[key];
    }
  }
  return fields;
}

dispatch.post('enquiry/:ctxType/:ctxId/create', async ({ params, body, user }) => {
  if (!CLASS_OF_TYPE[params.ctxType]) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `no ${params.ctxType}`);
  }
  await needAdmin(user, params.ctxType, params.ctxId);
  const enquiry = new Parse.Object('Enquiry');
  enquiry.set(Object.assign({
    ctxType: params.ctxType,
    ctxId: params.ctxId,
    attenderId: user.id,
    attenderName: user.get('entityName'),
    status: 'inprogress',
    interestLevel: 0,
    followUpList: [],
    nextFollowUpTime: 0,
  }, formFields(body)));
  await enquiry.save(null, MASTER);
  return enquiry.id;
});

dispatch.post('enquiry/:ctxType/:ctxId/enquiry/:id/update', async ({ params, body, user }) => {
  const enquiry = await enquiryFor(user, params.id);
  enquiry.set(formFields(body));
  await enquiry.save(null, MASTER);
  return enquiry.id;
});

dispatch.post('enquiry/status/:id/update', async ({ params, body, user }) => {
  if (!STATUSES.includes(body.status)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `no status ${body.status}`);
  }
  const enquiry = await enquiryFor(user, params.id);
  enquiry.set('status', body.status);
  await enquiry.save(null, MASTER);
  return enquiry.id;
});

dispatch.post('enquiry/interest/:id/update', async ({ params, body, user }) => {
  const enquiry = await enquiryFor(user, params.id);
  enquiry.set('interestLevel', parseInt(body.interest, 10));
  await enquiry.save(null, MASTER);
  return enquiry.id;
});

dispatch.post('enquiry/followup/:id/add', async ({ params, body, user }) => {
  const enquiry = await enquiryFor(user, params.id);
  const note = JSON.parse(body.followUp);
  enquiry.add('followUpList', {
    followUpNote: note.followUpNote,
    timestamp: note.timestamp,
    nextFollowUpTimestamp: note.nextFollowUpTimestamp,
  });
  enquiry.set('nextFollowUpTime', Number(body.nextFollowUpTime) || 0);
  enquiry.set('nextFollowUpNote', note.followUpNote);
  await enquiry.save(null, MASTER);
  return enquiry.id;
});

dispatch.post('enquiry/:id/delete', async ({ params, user }) => {
  const enquiry = await enquiryFor(user, params.id);
  await enquiry.destroy(MASTER);
  return enquiry.id;
});
