/*
 * Stand-in for the app's cloud code (its server side is not in the repository): createObject,
 * called through util/Utils.createParseObjectASync by the create forms (SchoolCreateModel,
 * FranchiseCreateModel, GroupCreateModel, KidCreateModel, ClassCreateModel, ...).
 *
 * Params {entityType, jsonData: JSON string of the form's fields plus ctxType, ctxId (the entity
 * the new one is created in, segments 3 and 4 of the create address) and skipAfterSave}.
 * entityType picks the class (model.CLASS_OF_TYPE); the form's fields are stored as they come;
 * the context is kept as ctxType/ctxId and linked the way the data model reads it:
 *   in a class      classIds [ctxId] and the class's schoolId
 *   in another entity  <ctxType>Id = ctxId (schoolId, franchiseId, ...)
 * The creator is stored as createdBy and made an admin (Membership). Answers the saved object.
 * A module may add work for one entity type with onCreate(entityType, async (object, data, user) => {}).
 */
const { CLASS_OF_TYPE, MASTER } = require('./model');

const afterCreate = {};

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

Parse.Cloud.define('createObject', async ({ params, user }) => {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const className = CLASS_OF_TYPE[params.entityType];
  if (!className) {
    throw new Parse.Error(Parse.Error.INVALID_CLASS_NAME, `no entity type ${params.entityType}`);
  }
  const data = JSON.parse(params.jsonData);
  const { ctxType, ctxId } = data;
  delete data.skipAfterSave;

  const object = new Parse.Object(className);
  object.set(data);
  object.set('createdBy', user.id);
  await linkContext(object, ctxType, ctxId);
  await object.save(null, MASTER);

  await new Parse.Object('Membership')
    .set({ userId: user.id, entityType: params.entityType, entityId: object.id, role: 'admin' })
    .save(null, MASTER);
  if (afterCreate[params.entityType]) {
    await afterCreate[params.entityType](object, data, user);
  }
  return object;
});

module.exports = {
  onCreate: (entityType, handler) => {
    afterCreate[entityType] = handler;
  },
};
