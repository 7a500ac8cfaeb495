/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the data model
 * the app's screens imply (see ../README.md):
 *   School, Class, Student, Franchise, Group   one class per entity type; entityType is the
 *                                             lower-case name the app uses (school, class, ...)
 *   Membership                                 {userId, entityType, entityId, role}: a user's
 *                                             place in an entity; role admin | member | guardian
 *                                             (a guardian is a member of a Student)
 *   Notification                               notices and requests for a user {userId, message,
 *                                             keyList, icon, clickUri, requestId, requestStatus}
 * and the conversion of stored objects into the app's schemas/response shapes.
 */
const CLASS_OF_TYPE = {
  school: 'School',
  class: 'Class',
  student: 'Student',
  franchise: 'Franchise',
  group: 'Group',
};

const MASTER = { useMasterKey: true };

/** Push channel of an entity or user, e.g. "class_<id>", "user_<id>" (as the app builds them). */
function channelOf(entityType, id) {
  return `${entityType}_${id}`;
}

/** The phone channel the app subscribes to: "phone_" and the digits (and dots) of the phone. */
function phoneChannelOf(phone) {
  return 'phone_' + phone.replace(/[^\d.]/g, '');
}

function membershipsOfUser(userId) {
  return new Parse.Query('Membership').equalTo('userId', userId).limit(1000).find(MASTER);
}

/** Stored objects of one entity type by id, as a Map id -> object. */
async function entitiesById(entityType, ids) {
  const map = new Map();
  if (ids.length === 0) {
    return map;
  }
  const objects = await new Parse.Query(CLASS_OF_TYPE[entityType])
    .containedIn('objectId', ids)
    .limit(1000)
    .find(MASTER);
  objects.forEach(o => map.set(o.id, o));
  return map;
}

/** Fields of EntityProfileResponseBase that an entity object holds. */
function baseProfile(object, entityType) {
  return {
    objectId: object.id,
    entityName: object.get('entityName'),
    entityType,
    smallImageUri: object.get('smallImageUri'),
    midImageUri: object.get('midImageUri'),
    largeImageUri: object.get('largeImageUri'),
    email: object.get('email'),
    phone: object.get('phone'),
    entityCode: object.get('entityCode'),
    cityName: object.get('cityName'),
    createdBy: object.get('createdBy'),
  };
}

module.exports = {
  CLASS_OF_TYPE,
  MASTER,
  channelOf,
  phoneChannelOf,
  membershipsOfUser,
  entitiesById,
  baseProfile,
};
