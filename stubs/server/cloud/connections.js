/*
 * Stand-in for the app's cloud code (its server side is not in the repository): connections,
 * members and roles of an entity.
 *   getResponse connection/<ctxType>/<ctxId>/<type>/<id>/<connType>?hasAdd=..
 *       fragments/connection/ConnectionsModel: schemas/response/Common/ConnectionResponse
 *       {hasAdminAccess, memberList, schoolList, groupList, classList, kidList, studentList}
 *   getMembershipCandidates {entityType, entityId}          loaders/MembershipCandidatesLoader
 *       -> JSON string Common/MembershipCandidatesResponse {userList, roleMetaList}
 *   addMembersToResource {userList, roleList, entityType, entityId}   util/Utils -> true
 *   getResourceAccessMetaList {resourceType, resourceId}    loaders/AccessMetaLoader
 *       -> JSON string Common/ResourceAccessPermissionMeta {hasAdminAccess,
 *          userPermissionMetaList, roleMetaList}
 *   manageUserAndEntityMembership {userId, entityType, entityId, action}   util/Utils -> true
 *   manageRoleAndEntityMembership {roleId, entityType, entityId, action}   util/Utils -> true
 *
 * A user's place in an entity is its Membership (role admin | member | guardian, head: a school
 * head). A role is the set of members or admins of another entity, named as the app's channels
 * are ("members_class_<id>", "admins_school_<id>"); RoleMembership {roleName, entityType,
 * entityId, role} gives such a role a place in an entity. A user whose memberships change gets a data push on its
 * channel (its device syncs its channels).
 */
const dispatch = require('./dispatch');
const { CLASS_OF_TYPE, MASTER, membershipsOfUser, entitiesById, baseProfile } = require('./model');
const { pushMembershipChange } = require('./push');

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

function membershipsOf(entityType, entityId) {
  return new Parse.Query('Membership').equalTo('entityType', entityType).equalTo('entityId', entityId)
    .ascending('createdAt').limit(1000).find(MASTER);
}

function roleMembershipsOf(entityType, entityId) {
  return new Parse.Query('RoleMembership').equalTo('entityType', entityType).equalTo('entityId', entityId)
    .ascending('createdAt').limit(1000).find(MASTER);
}

/** A user administers itself and every entity it is an admin member of. */
async function isAdmin(userId, entityType, entityId) {
  if (entityType === 'user') {
    return userId === entityId;
  }
  const admin = await new Parse.Query('Membership').equalTo('userId', userId).equalTo('entityType', entityType)
    .equalTo('entityId', entityId).equalTo('role', 'admin').first(MASTER);
  return Boolean(admin);
}

async function requireAdmin(user, entityType, entityId) {
  requireUser(user);
  if (!(await isAdmin(user.id, entityType, entityId))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, `only an admin manages this ${entityType}`);
  }
}

async function usersById(ids) {
  const map = new Map();
  if (ids.length === 0) {
    return map;
  }
  const users = await new Parse.Query(Parse.User).containedIn('objectId', ids).limit(1000).find(MASTER);
  users.forEach(u => map.set(u.id, u));
  return map;
}

function userProfile(u) {
  return {
    objectId: u.id,
    entityName: u.get('entityName'),
    entityType: 'user',
    smallImageUri: u.get('smallImageUri'),
  };
}

function byName(a, b) {
  return String(a.entityName || '').localeCompare(String(b.entityName || ''));
}

function find(className, field, value) {
  return new Parse.Query(className).equalTo(field, value).limit(1000).find(MASTER);
}

/** Classes of a school or of a kid's classIds, as ClassProfileResponse. */
async function classProfiles(classes) {
  const out = [];
  for (const klass of classes) {
    out.push(Object.assign(baseProfile(klass, 'class'), {
      classType: klass.get('classType'),
      schoolId: klass.get('schoolId'),
      studentsCount: await new Parse.Query('Student').containsAll('classIds', [klass.id]).count(MASTER),
    }));
  }
  return out;
}

async function kidProfiles(kids) {
  const classIds = [...new Set(kids.flatMap(k => k.get('classIds') || []))];
  const classes = await entitiesById('class', classIds);
  return kids.map(kid => Object.assign(baseProfile(kid, 'student'), {
    schoolId: kid.get('schoolId'),
    classList: (kid.get('classIds') || []).filter(id => classes.has(id))
      .map(id => baseProfile(classes.get(id), 'class')),
  }));
}

async function memberIdsOf(type, id, roles) {
  const memberships = await membershipsOf(type, id);
  return [...new Set(memberships.filter(m => roles.includes(m.get('role'))).map(m => m.get('userId')))];
}

/** The entities of one type a user is a member of (any role). */
async function entitiesOfUser(userId, entityType) {
  const ids = (await membershipsOfUser(userId)).filter(m => m.get('entityType') === entityType)
    .map(m => m.get('entityId'));
  const byId = await entitiesById(entityType, [...new Set(ids)]);
  return [...byId.values()];
}

const CONNECTIONS = {
  async members(type, id) {
    const users = await usersById(await memberIdsOf(type, id, ['admin', 'member']));
    return { memberList: [...users.values()].map(userProfile).sort(byName) };
  },
  async groups(type, id) {
    let groups;
    if (type === 'user') {
      const own = await find('Group', 'createdBy', id);
      const joined = await entitiesOfUser(id, 'group');
      groups = [...new Map([...own, ...joined].map(g => [g.id, g])).values()];
    } else {
      groups = await new Parse.Query('Group').equalTo('ctxType', type).equalTo('ctxId', id).limit(1000).find(MASTER);
    }
    const creators = await usersById([...new Set(groups.map(g => g.get('createdBy')).filter(Boolean))]);
    return {
      groupList: groups.map(g => Object.assign(baseProfile(g, 'group'), {
        ctxType: g.get('ctxType'),
        ctxId: g.get('ctxId'),
        // the row's subtitle: who made the group
        createdBy: creators.has(g.get('createdBy')) ? creators.get(g.get('createdBy')).get('entityName') : undefined,
      })).sort(byName),
    };
  },
  async schools(type, id) {
    const schools = type === 'user' ? await entitiesOfUser(id, 'school') : await find('School', 'franchiseId', id);
    return {
      schoolList: schools.map(s => Object.assign(baseProfile(s, 'school'), { area: s.get('area') })).sort(byName),
    };
  },
  async classes(type, id) {
    const classes = type === 'user' ? await entitiesOfUser(id, 'class') : await find('Class', 'schoolId', id);
    return { classList: (await classProfiles(classes)).sort(byName) };
  },
  async students(type, id) {
    let kids;
    if (type === 'user') {
      kids = await entitiesOfUser(id, 'student');
    } else if (type === 'class') {
      kids = await new Parse.Query('Student').containsAll('classIds', [id]).limit(1000).find(MASTER);
    } else {
      kids = await find('Student', 'schoolId', id);
    }
    return { studentList: (await kidProfiles(kids)).sort(byName) };
  },
  async kids(type, id) {
    const { studentList } = await CONNECTIONS.students(type, id);
    return { kidList: studentList };
  },
};
// a school's or a user's "connections" and "user" lists are its members
CONNECTIONS.connections = CONNECTIONS.members;
CONNECTIONS.user = CONNECTIONS.members;

dispatch.get('connection/:ctxType/:ctxId/:type/:id/:connType', async ({ params, user }) => {
  requireUser(user);
  const list = CONNECTIONS[params.connType];
  if (!list) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `no connections of kind ${params.connType}`);
  }
  const answer = await list(params.type, params.id);
  answer.hasAdminAccess = await isAdmin(user.id, params.type, params.id);
  return answer;
});

// ---- roles ----

const ROLE_TITLES = { members: 'Members', admins: 'Admins' };

function roleName(kind, entityType, entityId) {
  return `${kind}_${entityType}_${entityId}`;
}

function parseRoleName(name) {
  const [kind, entityType, ...rest] = String(name).split('_');
  return { kind, entityType, entityId: rest.join('_') };
}

/** RoleMeta of a role name; null when the name or its entity is unknown. */
async function roleMeta(name, write) {
  const { kind, entityType, entityId } = parseRoleName(name);
  if (!ROLE_TITLES[kind] || !CLASS_OF_TYPE[entityType]) {
    return null;
  }
  const entity = await new Parse.Query(CLASS_OF_TYPE[entityType]).get(entityId, MASTER).catch(() => null);
  if (!entity) {
    return null;
  }
  return {
    name,
    roleEntityId: entityId,
    roleEntityType: entityType,
    roleEntityName: entity.get('entityName'),
    roleEntityIcon: entity.get('smallImageUri'),
    roleMembersTitle: ROLE_TITLES[kind],
    roleType: kind,
    isCtxRole: false,
    read: true,
    write: Boolean(write),
  };
}

Parse.Cloud.define('getMembershipCandidates', async request => {
  const user = request.user;
  requireUser(user);
  const { entityType, entityId } = request.params;
  const existingUsers = new Set((await membershipsOf(entityType, entityId)).map(m => m.get('userId')));
  const existingRoles = new Set((await roleMembershipsOf(entityType, entityId)).map(r => r.get('roleName')));

  // the people the caller shares an entity with, and the members/admins of the entities it runs
  const mine = await membershipsOfUser(user.id);
  const candidates = new Set();
  const roleNames = [];
  for (const m of mine) {
    const type = m.get('entityType');
    const id = m.get('entityId');
    (await membershipsOf(type, id)).forEach(other => candidates.add(other.get('userId')));
    if (m.get('role') === 'admin' && !(type === entityType && id === entityId)) {
      for (const kind of Object.keys(ROLE_TITLES)) {
        const name = roleName(kind, type, id);
        if (!existingRoles.has(name) && !roleNames.includes(name)) {
          roleNames.push(name);
        }
      }
    }
  }
  candidates.delete(user.id);
  existingUsers.forEach(id => candidates.delete(id));

  const users = await usersById([...candidates]);
  const roleMetaList = [];
  for (const name of roleNames) {
    const meta = await roleMeta(name, false);
    if (meta) {
      roleMetaList.push(meta);
    }
  }
  return JSON.stringify({ userList: [...users.values()].map(userProfile).sort(byName), roleMetaList });
});

function csv(value) {
  return String(value || '').split(',').map(s => s.trim()).filter(Boolean);
}

Parse.Cloud.define('addMembersToResource', async request => {
  const { entityType, entityId } = request.params;
  await requireAdmin(request.user, entityType, entityId);
  const existingUsers = new Set((await membershipsOf(entityType, entityId)).map(m => m.get('userId')));
  const existingRoles = new Set((await roleMembershipsOf(entityType, entityId)).map(r => r.get('roleName')));
  const toSave = [];
  for (const userId of csv(request.params.userList)) {
    if (!existingUsers.has(userId)) {
      toSave.push(new Parse.Object('Membership', { userId, entityType, entityId, role: 'member' }));
    }
  }
  for (const name of csv(request.params.roleList)) {
    if (!existingRoles.has(name)) {
      toSave.push(new Parse.Object('RoleMembership', { roleName: name, entityType, entityId, role: 'member' }));
    }
  }
  await Parse.Object.saveAll(toSave, MASTER);
  await pushMembershipChange(toSave.filter(o => o.className === 'Membership').map(o => o.get('userId')));
  return true;
});

Parse.Cloud.define('getResourceAccessMetaList', async request => {
  const user = request.user;
  requireUser(user);
  const { resourceType, resourceId } = request.params;
  const memberships = (await membershipsOf(resourceType, resourceId))
    .filter(m => ['admin', 'member'].includes(m.get('role')));
  const users = await usersById(memberships.map(m => m.get('userId')));
  const userPermissionMetaList = memberships.filter(m => users.has(m.get('userId'))).map(m => {
    const u = users.get(m.get('userId'));
    const admin = m.get('role') === 'admin';
    const roleNameList = [roleName(admin ? 'admins' : 'members', resourceType, resourceId)];
    if (m.get('head')) {
      roleNameList.push(roleName('heads', resourceType, resourceId));
    }
    return {
      objectId: u.id,
      icon: u.get('smallImageUri'),
      entityName: u.get('entityName'),
      entityType: 'user',
      read: true,
      write: admin,
      isDirect: true,
      roleType: resourceType,
      roleName: roleNameList[0],
      roleNameList,
    };
  });
  const roleMetaList = [];
  for (const r of await roleMembershipsOf(resourceType, resourceId)) {
    const meta = await roleMeta(r.get('roleName'), r.get('role') === 'admin');
    if (meta) {
      roleMetaList.push(meta);
    }
  }
  return JSON.stringify({
    hasAdminAccess: await isAdmin(user.id, resourceType, resourceId),
    userPermissionMetaList,
    roleMetaList,
  });
});

Parse.Cloud.define('manageUserAndEntityMembership', async request => {
  const { userId, entityType, entityId, action } = request.params;
  // a user may leave an entity (ui/widget/LeaveEntityDialog); anything else takes an admin
  if (!(action === 'REMOVE' && request.user && request.user.id === userId)) {
    await requireAdmin(request.user, entityType, entityId);
  }
  const memberships = (await membershipsOf(entityType, entityId)).filter(m => m.get('userId') === userId);
  if (action === 'REMOVE') {
    await Parse.Object.destroyAll(memberships, MASTER);
    if (entityType === 'student') {
      // the kid's guardian entries of this user are invited entries again (cloud/kid.js connectGuardians)
      const kid = await new Parse.Query('Student').get(entityId, MASTER);
      await kid.save({ allGuardianMetaList: (kid.get('allGuardianMetaList') || [])
        .map(g => g.objectId === userId ? Object.assign({}, g, { objectId: '' }) : g) }, MASTER);
    }
    await pushMembershipChange([userId]);
    return true;
  }
  let membership = memberships[0];
  if (!membership) {
    if (action !== 'ADD_ADMIN' && action !== 'GRANT') {
      throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'not a member');
    }
    membership = new Parse.Object('Membership', { userId, entityType, entityId });
  }
  switch (action) {
    case 'GRANT':
    case 'ADD_ADMIN':
      membership.set('role', 'admin');
      break;
    case 'REVOKE':
      membership.set('role', 'member');
      membership.set('head', false);
      break;
    case 'GRANT_HEAD':
      membership.set('role', 'admin');
      membership.set('head', true);
      break;
    case 'REVOKE_HEAD':
      membership.set('head', false);
      break;
    default:
      throw new Parse.Error(Parse.Error.INVALID_QUERY, `unknown action ${action}`);
  }
  await membership.save(null, MASTER);
  await pushMembershipChange([userId]);
  return true;
});

Parse.Cloud.define('manageRoleAndEntityMembership', async request => {
  const { roleId, entityType, entityId, action } = request.params;
  await requireAdmin(request.user, entityType, entityId);
  const roles = (await roleMembershipsOf(entityType, entityId)).filter(r => r.get('roleName') === roleId);
  if (roles.length === 0) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'role not attached');
  }
  if (action === 'REMOVE') {
    await Parse.Object.destroyAll(roles, MASTER);
    return true;
  }
  if (action !== 'GRANT' && action !== 'REVOKE') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `unknown action ${action}`);
  }
  roles.forEach(r => r.set('role', action === 'GRANT' ? 'admin' : 'member'));
  await Parse.Object.saveAll(roles, MASTER);
  return true;
});

module.exports = { isAdmin, membershipsOf, usersById };
