/*
 * Stand-in for the app's cloud code (its server side is not in the repository): createObject —
 * util/Utils.createParseObjectASync, called by the create screens (school, class, franchise, group,
 * kid) and by the archived-students screen (unarchive).
 * Params {entityType, jsonData: JSON text of the form's fields plus ctxType/ctxId (the address's
 * context) and skipAfterSave, maxRetries}. The app reads only whether it failed; the answer is the
 * stored Parse object.
 *
 * Generic part: entityType decides the class (model.CLASS_OF_TYPE); the form's fields are stored as
 * they come (with ctxType/ctxId); the context is linked the way the data model reads it:
 *   in a class         classIds [ctxId] and the class's schoolId
 *   in another entity  <ctxType>Id = ctxId (a class in school S gets schoolId S; schoolId, franchiseId, ...)
 * The creator is stored as createdBy and made the entity's admin (a Membership), and gets a data push on its
 * channel (its device syncs its channels). An entity type may hook in:
 *   prepare(object, data, user)   before the save (extra fields)
 *   create(data, user)            instead of the generic create (answers the object, or undefined
 *                                 to go on with the generic create)
 *   created(object, data, user)   after the save and the creator's membership (onCreate)
 */
const { CLASS_OF_TYPE, MASTER } = require('./model');
const { pushMembershipChange } = require('./push');

/** Keys of jsonData that steer the call and are not fields of the entity. */
const CONTROL_KEYS = ['skipAfterSave', 'archiveObjectId', 'maxRetries'];

const hooks = {};

async function linkContext(object, ctxType, ctxId) {
  if (!ctxType || !ctxId || !CLASS_OF_TYPE[ctxType]) {
    return;
  }
  if (ctxType === 'class') {
    object.addUnique('classIds', ctxId);
    const klass = await new Parse.Query('Class').get(ctxId, MASTER);
    if (klass.get('schoolId')) {
      object.set('schoolId', klass.get('schoolId'));
    }
    return;
  }
  object.set(`${ctxType}Id`, ctxId);
}

/** Registers the hooks of one entity type (see the top of this file). */
function on(entityType, hook) {
  hooks[entityType] = Object.assign(hooks[entityType] || {}, hook);
}

Parse.Cloud.define('createObject', async request => {
  const user = request.user;
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const entityType = request.params.entityType;
  const className = CLASS_OF_TYPE[entityType];
  if (!className) {
    throw new Parse.Error(Parse.Error.INVALID_CLASS_NAME, `unknown entityType ${entityType}`);
  }
  const data = JSON.parse(request.params.jsonData || '{}');
  const hook = hooks[entityType] || {};
  if (hook.create) {
    const made = await hook.create(data, user);
    if (made) {
      return made;
    }
  }

  const object = new Parse.Object(className);
  for (const [key, value] of Object.entries(data)) {
    if (!CONTROL_KEYS.includes(key) && value !== null) {
      object.set(key, value);
    }
  }
  await linkContext(object, data.ctxType, data.ctxId);
  object.set('entityType', entityType);
  object.set('createdBy', user.id);
  if (hook.prepare) {
    await hook.prepare(object, data, user);
  }
  await object.save(null, MASTER);

  const admin = new Parse.Object('Membership');
  admin.set({ userId: user.id, entityType, entityId: object.id, role: 'admin' });
  await admin.save(null, MASTER);
  if (hook.created) {
    await hook.created(object, data, user);
  }
  await pushMembershipChange([user.id]);
  return object;
});

module.exports = { on, onCreate: (entityType, created) => on(entityType, { created }) };
