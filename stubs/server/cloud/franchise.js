/*
 * Stand-in for the app's cloud code (its server side is not in the repository): franchise and
 * group dashboards (getResponse).
 *   dashboard/<ctxType>/<ctxId>/franchise/<fid>   franchise_dashboard/FranchiseDashboardModel (HOME)
 *   profile/<ctxType>/<ctxId>/franchise/<fid>     FranchiseOptionsModel (OPTIONS)
 *        both Franchise/FranchiseDashboardResponse {isAdmin, profileResponse: FranchiseProfileResponse
 *        with schoolList (schools made in the franchise) and groupList (its groups)}
 *   dashboard/<ctxType>/<ctxId>/group/<gid>       group_dashboard/GroupDashboardFragment (header)
 *   profile/<ctxType>/<ctxId>/group/<gid>         GroupOptionsModel (OPTIONS)
 *        both Group/GroupDashboardResponse {isAdmin, profileResponse: GroupProfileResponse with
 *        ctxName, the name of the entity or user the group belongs to}
 * An admin is a user with an admin Membership of the franchise or group.
 */
const dispatch = require('./dispatch');
const { MASTER, CLASS_OF_TYPE, baseProfile } = require('./model');
const { rolesOf } = require('./kid');

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

/** Name of the entity (or user) a group belongs to. */
async function contextName(ctxType, ctxId) {
  const className = ctxType === 'user' ? '_User' : CLASS_OF_TYPE[ctxType];
  if (!className || !ctxId) {
    return undefined;
  }
  const entity = await new Parse.Query(className).get(ctxId, MASTER).catch(() => null);
  return entity ? entity.get('entityName') : undefined;
}

function groupsOf(ctxType, ctxId) {
  return new Parse.Query('Group').equalTo('ctxType', ctxType).equalTo('ctxId', ctxId)
    .ascending('createdAt').limit(1000).find(MASTER);
}

async function groupProfile(group) {
  return Object.assign(baseProfile(group, 'group'), {
    ctxType: group.get('ctxType'),
    ctxId: group.get('ctxId'),
    ctxName: await contextName(group.get('ctxType'), group.get('ctxId')),
  });
}

async function franchiseResponse({ params, user }) {
  requireUser(user);
  const franchise = await new Parse.Query('Franchise').get(params.id, MASTER);
  const schools = await new Parse.Query('School').equalTo('franchiseId', franchise.id)
    .ascending('createdAt').limit(1000).find(MASTER);
  const groups = await groupsOf('franchise', franchise.id);
  const groupList = [];
  for (const group of groups) {
    groupList.push(await groupProfile(group));
  }
  return {
    isAdmin: (await rolesOf(user.id, 'franchise', franchise.id)).includes('admin'),
    profileResponse: Object.assign(baseProfile(franchise, 'franchise'), {
      // the options tab builds its address line from these strings
      cityName: franchise.get('cityName') || '',
      website: franchise.get('website'),
      pinCode: franchise.get('pinCode'),
      publicCode: franchise.get('publicCode'),
      addressList: franchise.get('addressList') || [],
      schoolList: schools.map(school => Object.assign(baseProfile(school, 'school'), {
        ctxType: 'franchise',
        ctxId: franchise.id,
        area: school.get('area'),
      })),
      groupList,
    }),
  };
}

async function groupResponse({ params, user }) {
  requireUser(user);
  const group = await new Parse.Query('Group').get(params.id, MASTER);
  return {
    isAdmin: (await rolesOf(user.id, 'group', group.id)).includes('admin'),
    profileResponse: await groupProfile(group),
  };
}

dispatch.get('dashboard/:ctxType/:ctxId/franchise/:id', franchiseResponse);
dispatch.get('profile/:ctxType/:ctxId/franchise/:id', franchiseResponse);
dispatch.get('dashboard/:ctxType/:ctxId/group/:id', groupResponse);
dispatch.get('profile/:ctxType/:ctxId/group/:id', groupResponse);
