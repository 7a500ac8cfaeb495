/*
 * Stand-in for the app's Parse backend: the classes and fields that the cloud code (cloud/*.js) and the
 * tests query or sort on, declared through Parse Server's defined schema (the `schema` server option).
 * On PostgreSQL a class gets a column only when a first object has that field, and a query naming a
 * missing column fails ("column ... does not exist", code 1); declared here, the columns exist from
 * the start, so a query on an empty database finds nothing instead of failing.
 *
 * Only declares: fields and classes the server does not know stay free to be added as before
 * (no locking, no deleting, no re-typing).
 */
const Config = require('parse-server/lib/Config');
const config = require('./config');

// Parse Server's own class-level permissions of a class made by a client: open to all.
const OPEN = { '*': true };
const classLevelPermissions = {
  find: OPEN, count: OPEN, get: OPEN, create: OPEN, update: OPEN, delete: OPEN, addField: OPEN,
  protectedFields: { '*': [] },
};

const S = { type: 'String' };
const N = { type: 'Number' };

const definitions = [
  { className: '_User', fields: { entityName: S, phone: S, phoneVerified: { type: 'Boolean' } } },
  { className: 'Membership', fields: { userId: S, entityType: S, entityId: S, role: S } },
  { className: 'RoleMembership', fields: { roleName: S, entityType: S, entityId: S, role: S } },
  { className: 'School', fields: { franchiseId: S, publicCode: S } },
  { className: 'Franchise', fields: { publicCode: S } },
  { className: 'Class', fields: { schoolId: S, classType: S, entityName: S, publicCode: S } },
  {
    className: 'Student',
    fields: {
      schoolId: S, archivedSchoolId: S, entityName: S, classIds: { type: 'Array' },
      allGuardianMetaList: { type: 'Array' },
    },
  },
  { className: 'Group', fields: { ctxType: S, ctxId: S, createdBy: S, publicCode: S } },
  { className: 'Attendance', fields: { classId: S, year: N, month: N, day: N } },
  { className: 'DiaryEntry', fields: { classId: S, ctxType: S, ctxId: S, year: N, month: N, day: N } },
  { className: 'Template', fields: { schoolId: S, templateType: S } },
  { className: 'Feed', fields: { ownerType: S, ownerId: S, ctxType: S, ctxId: S, installationId: S, state: S } },
  { className: 'Review', fields: { schoolId: S, studentId: S, reviewerId: S } },
  {
    className: 'Notification',
    fields: { userId: S, requestId: S, requestStatus: S, channels: { type: 'Array' } },
  },
  { className: 'Announcement', fields: { entityType: S, ownerType: S, ownerId: S, subject: S } },
  { className: 'Message', fields: { conversationId: S, messageId: S, senderId: S, timestamp: N } },
  { className: 'ConversationSeen', fields: { conversationId: S, memberId: S } },
  { className: 'Holiday', fields: { schoolId: S } },
  { className: 'WebSection', fields: { ownerType: S, ownerId: S, name: S, order: N } },
  { className: 'Curriculum', fields: { ctxType: S, ctxId: S } },
  { className: 'Enquiry', fields: { ctxType: S, ctxId: S, seekerName: S } },
  { className: 'Fee', fields: { studentId: S, classId: S, schoolId: S, dueDate: N } },
  {
    className: 'PhoneVerification',
    fields: { phone: S, used: { type: 'Boolean' }, user: { type: 'Pointer', targetClass: '_User' } },
  },
].map(definition => ({ ...definition, classLevelPermissions }));

/**
 * The defined-schema run closes "addField" to all but the master key on every class; open it again, as
 * classes made by clients have it, since the app's saves add fields of their own.
 */
async function reopenAddField() {
  const { database } = Config.get(config.appId);
  const schema = await database.loadSchema({ clearCache: true });
  for (const { className, classLevelPermissions } of await schema.getAllClasses({ clearCache: true })) {
    await schema.updateClass(className, {}, { ...classLevelPermissions, addField: { '*': true } }, {}, database);
  }
}

module.exports = {
  definitions,
  lockSchemas: false,
  strict: false,
  deleteExtraFields: false,
  recreateModifiedFields: false,
  afterMigration: reopenAddField,
};
