/*
 * Stand-in for the app's cloud code (its server side is not in the repository): curricula of a
 * class or a kid (activities/curriculum), through getResponse / postResponse (dispatch.js).
 *
 * Stored as `Curriculum` {ctxType (class | student), ctxId, title, completionTime (days), status
 * ("completed" once marked), timestamp (ms), topics: [CurriculumTopicSchema {topicId, topic,
 * learningSkill, description, status, timestamp, notes: [{id, note, timestamp}]}], createdBy}.
 * Admins of the class or kid, or of its school, change them (hasAdminAccess); anyone signed in
 * reads them.
 *
 *   get  curriculum/<ctxType>/<ctxId>/get                         CurriculumDashboardResponse
 *   get  curriculumcreate/<ctxType>/<ctxId>/null/null/create      CurriculumItemResponse (no curriculum)
 *   get  curriculum/<ctxType>/<ctxId>/<curriculumId>/get          CurriculumItemResponse
 *   get  curriculum/topic/<ctxType>/<ctxId>/<curriculumId>/<topicId>/get   CurriculumTopicResponse
 *   post curriculum/<ctxType>/<ctxId>/create                      createParamsJson: a new curriculum
 *   post curriculum/<ctxType>/<ctxId>/<curriculumId>/update       createParamsJson: its fields and topics
 *   post curriculum/<ctxType>/<ctxId>/<curriculumId>/remove
 *   post curriculum/topic/<ctxType>/<ctxId>/<curriculumId>/<topicId>/update   updateParamsJson
 *   post curriculum/topic/<ctxType>/<ctxId>/<curriculumId>/<topicId>/remove
 */
const dispatch = require('./dispatch');
const { CLASS_OF_TYPE, MASTER } = require('./model');

function needUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

/** Admin of the class or kid itself, or of the school it belongs to. */
async function hasAdminAccess(user, ctxType, ctxId) {
  needUser(user);
  const places = [{ type: ctxType, id: ctxId }];
  if (CLASS_OF_TYPE[ctxType] && ctxType !== 'school') {
    const entity = await new Parse.Query(CLASS_OF_TYPE[ctxType]).get(ctxId, MASTER).catch(() => null);
    if (entity && entity.get('schoolId')) {
      places.push({ type: 'school', id: entity.get('schoolId') });
    }
  }
  for (const place of places) {
    const admin = await new Parse.Query('Membership').equalTo('userId', user.id)
      .equalTo('entityType', place.type).equalTo('entityId', place.id).equalTo('role', 'admin').first(MASTER);
    if (admin) {
      return true;
    }
  }
  return false;
}

async function needAdmin(user, ctxType, ctxId) {
  if (!(await hasAdminAccess(user, ctxType, ctxId))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only an admin changes the curriculum');
  }
}

async function getCurriculum(ctxType, ctxId, id) {
  const curriculum = await new Parse.Query('Curriculum').equalTo('ctxType', ctxType).equalTo('ctxId', ctxId)
    .get(id, MASTER).catch(() => null);
  if (!curriculum) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such curriculum');
  }
  return curriculum;
}

/** CurriculumItemSchema of a stored curriculum. */
function itemOf(c) {
  return {
    curriculumId: c.id,
    classId: c.get('ctxType') === 'class' ? c.get('ctxId') : undefined,
    title: c.get('title'),
    completionTime: c.get('completionTime') || 0,
    status: c.get('status'),
    timestamp: c.get('timestamp'),
    topics: c.get('topics') || [],
  };
}

dispatch.get('curriculum/:ctxType/:ctxId/get', async ({ params, user }) => {
  const list = await new Parse.Query('Curriculum').equalTo('ctxType', params.ctxType)
    .equalTo('ctxId', params.ctxId).ascending('createdAt').limit(1000).find(MASTER);
  return {
    ctxType: params.ctxType,
    ctxId: params.ctxId,
    hasAdminAccess: await hasAdminAccess(user, params.ctxType, params.ctxId),
    curriculumList: list.map(itemOf),
  };
});

dispatch.get('curriculumcreate/:ctxType/:ctxId/null/null/create', async ({ params, user }) => ({
  hasAdminAccess: await hasAdminAccess(user, params.ctxType, params.ctxId),
}));

dispatch.get('curriculum/:ctxType/:ctxId/:curriculumId/get', async ({ params, user }) => ({
  curriculum: itemOf(await getCurriculum(params.ctxType, params.ctxId, params.curriculumId)),
  hasAdminAccess: await hasAdminAccess(user, params.ctxType, params.ctxId),
}));

dispatch.get('curriculum/topic/:ctxType/:ctxId/:curriculumId/:topicId/get', async ({ params, user }) => {
  const curriculum = await getCurriculum(params.ctxType, params.ctxId, params.curriculumId);
  const topic = (curriculum.get('topics') || []).find(t => t.topicId === params.topicId);
  if (!topic) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such topic');
  }
  return { topic: Object.assign({ notes: [] }, topic), hasAdminAccess: await hasAdminAccess(user, params.ctxType, params.ctxId) };
});

/** Copies the posted CreateCurriculumItemSchema onto the curriculum. */
function setFields(curriculum, item) {
  curriculum.set('title', item.title);
  curriculum.set('completionTime', item.completionTime || 0);
  curriculum.set('timestamp', item.timestamp);
  curriculum.set('topics', item.topics || []);
  if (item.status) {
    curriculum.set('status', item.status);
  }
}

dispatch.post('curriculum/:ctxType/:ctxId/create', async ({ params, body, user }) => {
  await needAdmin(user, params.ctxType, params.ctxId);
  const curriculum = new Parse.Object('Curriculum');
  curriculum.set('ctxType', params.ctxType);
  curriculum.set('ctxId', params.ctxId);
  curriculum.set('createdBy', user.id);
  setFields(curriculum, JSON.parse(body.createParamsJson));
  await curriculum.save(null, MASTER);
  return curriculum.id;
});

dispatch.post('curriculum/:ctxType/:ctxId/:curriculumId/update', async ({ params, body, user }) => {
  await needAdmin(user, params.ctxType, params.ctxId);
  const curriculum = await getCurriculum(params.ctxType, params.ctxId, params.curriculumId);
  setFields(curriculum, JSON.parse(body.createParamsJson));
  await curriculum.save(null, MASTER);
  return curriculum.id;
});

dispatch.post('curriculum/:ctxType/:ctxId/:curriculumId/remove', async ({ params, user }) => {
  await needAdmin(user, params.ctxType, params.ctxId);
  await (await getCurriculum(params.ctxType, params.ctxId, params.curriculumId)).destroy(MASTER);
  return true;
});

/** Changes the topic of the address (its id is the one of the address, not of the body). */
async function changeTopic({ params, user }, change) {
  await needAdmin(user, params.ctxType, params.ctxId);
  const curriculum = await getCurriculum(params.ctxType, params.ctxId, params.curriculumId);
  const topics = curriculum.get('topics') || [];
  const index = topics.findIndex(t => t.topicId === params.topicId);
  if (index < 0) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such topic');
  }
  change(topics, index);
  curriculum.set('topics', topics);
  await curriculum.save(null, MASTER);
  return true;
}

dispatch.post('curriculum/topic/:ctxType/:ctxId/:curriculumId/:topicId/update', request => {
  const posted = JSON.parse(request.body.updateParamsJson);
  return changeTopic(request, (topics, i) => {
    const topic = topics[i];
    topic.topic = posted.topic;
    topic.learningSkill = posted.learningSkill;
    topic.description = posted.description;
    topic.notes = posted.notes || [];
    if (posted.status) {
      topic.status = posted.status;
    }
  });
});

dispatch.post('curriculum/topic/:ctxType/:ctxId/:curriculumId/:topicId/remove',
  request => changeTopic(request, (topics, i) => topics.splice(i, 1)));
