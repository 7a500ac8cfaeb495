/*
 * Stand-in for the app's cloud code (its server side is not in the repository): createObject —
 * util/Utils.createParseObjectASync, called by the create screens (school, class, franchise, group,
 * kid) and by the archived-students screen (unarchive).
 * Params {entityType, jsonData: JSON text of the form's fields plus ctxType/ctxId (the address's
 * context) and skipAfterSave, maxRetries}. The app reads only whether it failed; the answer is the
 * stored Parse object.
 *
 * Generic part: entityType decides the class (model.CLASS_OF_TYPE); the form's fields are stored as
 * they come; the context is linked as <ctxType>Id (a class in school S gets schoolId S); the
 * creator becomes the entity's admin (a Membership). An entity type may hook in:
 *   prepare(object, data, user)   before the save (extra fields)
 *   create(data, user)            instead of the generic create (answers the object, or undefined
 *                                 to go on with the generic create)
 */
const { CLASS_OF_TYPE, MASTER } = require('./model');

/** Keys of jsonData that steer the call and are not fields of the entity. */
const CONTROL_KEYS = ['skipAfterSave', 'archiveObjectId', 'maxRetries'];

const hooks = {};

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
  if (data.ctxType && data.ctxType !== 'user' && data.ctxId) {
    object.set(`${data.ctxType}Id`, data.ctxId);
  }
  object.set('entityType', entityType);
  object.set('createdBy', user.id);
  if (hook.prepare) {
    await hook.prepare(object, data, user);
  }
  await object.save(null, MASTER);

  const admin = new Parse.Object('Membership');
  admin.set({ userId: user.id, entityType, entityId: object.id, role: 'admin' });
  await admin.save(null, MASTER);
  return object;
});

module.exports = { on };
