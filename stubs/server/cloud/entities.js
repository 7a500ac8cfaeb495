/*
 * Stand-in for the app's cloud code (its server side is not in the repository): createObject
 * {entityType, jsonData, maxRetries} — util/Utils.createParseObjectASync, called by the create
 * forms (school, franchise, group, student). jsonData is the form as a JSON string: its fields,
 * the uploaded logo (smallImageUri) and the context the form's address gives (ctxType, ctxId).
 *
 * ENTITIES says per entityType which form fields are stored; every object also keeps its
 * context, is linked to it (linkContext) and gets its creator as admin. The answer is the stored
 * object (the app's callback takes a ParseObject).
 */
const { CLASS_OF_TYPE, MASTER } = require('./model');
const kid = require('./kid');

const ENTITIES = {
  franchise: { fields: ['entityName', 'cityName', 'smallImageUri'] },
  group: { fields: ['entityName', 'smallImageUri'] },
  // the parent's e-mail and phone name a guardian, who is invited (kid.js)
  student: { fields: ['entityName', 'smallImageUri'], afterCreate: kid.inviteFromCreateForm },
};

/**
 * An entity made in the context of another one points at it: a school or group in a franchise
 * (franchiseId), a kid or group in a school (schoolId), a kid in a class (classIds and its school).
 */
async function linkContext(object, ctxType, ctxId) {
  if (ctxType === 'franchise') {
    object.set('franchiseId', ctxId);
  } else if (ctxType === 'school') {
    object.set('schoolId', ctxId);
  } else if (ctxType === 'class') {
    const klass = await new Parse.Query('Class').get(ctxId, MASTER);
    object.set('classIds', [ctxId]);
    object.set('schoolId', klass.get('schoolId'));
  }
}

Parse.Cloud.define('createObject', async request => {
  const user = request.user;
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const entityType = request.params.entityType;
  const entity = ENTITIES[entityType];
  if (!entity) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `cannot create ${entityType}`);
  }
  const data = JSON.parse(request.params.jsonData);
  const object = new Parse.Object(CLASS_OF_TYPE[entityType]);
  for (const field of entity.fields) {
    if (data[field] !== undefined && data[field] !== null) {
      object.set(field, data[field]);
    }
  }
  object.set('ctxType', data.ctxType);
  object.set('ctxId', data.ctxId);
  object.set('createdBy', user.id);
  await linkContext(object, data.ctxType, data.ctxId);
  await object.save(null, MASTER);
  if (entity.afterCreate) {
    await entity.afterCreate(object, data, user);
  }

  const membership = new Parse.Object('Membership');
  await membership.save({ userId: user.id, entityType, entityId: object.id, role: 'admin' }, MASTER);
  return object;
});

module.exports = { ENTITIES };
