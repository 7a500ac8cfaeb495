/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the school's
 * screens (activities/school):
 *   getResponse dashboardV2/<ctxType>/<ctxId>/school/<sid>  SchoolDashboardModel (HOME tab):
 *       School/SchoolDashboardResponseV2 {isAdmin, profileResponse, classList, groupList}
 *   getResponse profile/<ctxType>/<ctxId>/school/<sid>      SchoolOptionsModel (OPTIONS tab):
 *       School/SchoolDashboardResponse {isAdmin, profileResponse}
 *   getSchoolPublicInfo {profileType, profileId}            SchoolPublicViewModel:
 *       School/SchoolPublicViewResponse {profileResponse, feedList: the story board}
 *   getResponse review/school/<sid>/get                      ReviewDashboardModel:
 *       Review/ReviewDashboardSchema {entityObject, reviewItemList} from the stored Reviews
 *   templates (templates/*): the supported types with counts, a type's list, the create meta,
 *       create, update and delete (Template objects of the school).
 * isAdmin is the caller's admin membership of the school.
 */
const dispatch = require('./dispatch');
const { MASTER, baseProfile } = require('./model');

async function getSchool(id) {
  return new Parse.Query('School').get(id, MASTER);
}

async function isAdminOf(user, entityType, entityId) {
  if (!user) {
    return false;
  }
  const admin = await new Parse.Query('Membership')
    .equalTo('userId', user.id)
    .equalTo('entityType', entityType)
    .equalTo('entityId', entityId)
    .equalTo('role', 'admin')
    .first(MASTER);
  return !!admin;
}

/** SchoolProfileResponse; area and cityName are read as strings by the app, never null. */
function schoolProfile(school) {
  return Object.assign(baseProfile(school, 'school'), {
    area: school.get('area') || '',
    cityName: school.get('cityName') || '',
    pinCode: school.get('pinCode'),
    website: school.get('website'),
    publicCode: school.get('publicCode'),
    addressList: school.get('addressList'),
  });
}

async function userNames(ids) {
  const users = await new Parse.Query(Parse.User).containedIn('objectId', [...new Set(ids)]).find(MASTER);
  return new Map(users.map(u => [u.id, u.get('entityName')]));
}

async function schoolDashboard({ params, user }) {
  const school = await getSchool(params.id);
  const classes = await new Parse.Query('Class').equalTo('schoolId', school.id).ascending('createdAt').find(MASTER);
  const classList = [];
  for (const klass of classes) {
    classList.push(Object.assign(baseProfile(klass, 'class'), {
      ctxType: 'school',
      ctxId: school.id,
      classType: klass.get('classType'),
      sectionName: klass.get('sectionName'),
      schoolId: school.id,
      schoolName: school.get('entityName'),
      studentsCount: await new Parse.Query('Student').containsAll('classIds', [klass.id]).count(MASTER),
    }));
  }
  const groups = await new Parse.Query('Group')
    .equalTo('ctxType', 'school')
    .equalTo('ctxId', school.id)
    .ascending('createdAt')
    .find(MASTER);
  const creators = await userNames(groups.map(g => g.get('createdBy')).filter(Boolean));
  const groupList = groups.map(group => Object.assign(baseProfile(group, 'group'), {
    ctxType: 'school',
    ctxId: school.id,
    ctxName: school.get('entityName'),
    // the row's subtitle: who made the group
    createdBy: creators.get(group.get('createdBy')),
  }));
  return {
    isAdmin: await isAdminOf(user, 'school', school.id),
    profileResponse: schoolProfile(school),
    classList,
    groupList,
  };
}

async function schoolOptions({ params, user }) {
  const school = await getSchool(params.id);
  return {
    isAdmin: await isAdminOf(user, 'school', school.id),
    profileResponse: schoolProfile(school),
  };
}

/** FeedItemSchema of a stored Feed (as createCommunicationObject stores it). */
function feedItem(feed, classesById) {
  const owner = feed.get('ownerType') === 'class' ? classesById.get(feed.get('ownerId')) : null;
  return {
    objectId: feed.id,
    createdAt: feed.createdAt.getTime(),
    feedType: feed.get('feedType'),
    state: feed.get('state'),
    ownerType: feed.get('ownerType'),
    ownerId: feed.get('ownerId'),
    ownerName: owner ? owner.get('entityName') : feed.get('ownerName'),
    ownerIconId: owner ? owner.get('smallImageUri') : feed.get('ownerIconId'),
    entityType: 'feed',
    ctxType: feed.get('ctxType'),
    ctxId: feed.get('ctxId'),
    senderId: feed.get('senderId'),
    senderName: feed.get('senderName'),
    senderIconId: feed.get('senderIconId'),
    subject: feed.get('subject'),
    message: feed.get('message'),
    itemsList: (feed.get('itemsList') || []).filter(item => item && item.itemUri),
  };
}

/** The story board: the newest feeds the school and its classes posted. */
Parse.Cloud.define('getSchoolPublicInfo', async ({ params }) => {
  const school = await getSchool(params.profileId);
  const classes = await new Parse.Query('Class').equalTo('schoolId', school.id).find(MASTER);
  const bySchool = new Parse.Query('Feed').equalTo('ownerType', 'school').equalTo('ownerId', school.id);
  const byClasses = new Parse.Query('Feed').equalTo('ownerType', 'class').containedIn('ownerId', classes.map(c => c.id));
  const feeds = await Parse.Query.or(bySchool, byClasses).descending('createdAt').limit(20).find(MASTER);
  const classesById = new Map(classes.map(c => [c.id, c]));
  return JSON.stringify({
    profileResponse: schoolProfile(school),
    feedList: feeds.map(f => feedItem(f, classesById)),
  });
});

/*
 * Reviews: one Review object per posted ReviewItemSchema {schoolId, studentId, reviewerId,
 * rating, maxRating, reviewTitle, reviewMessage, ratingTag, reviewDate}. The names shown are read
 * from the reviewer (_User) and the kid (Student).
 */
dispatch.get('review/school/:id/get', async ({ params, user }) => {
  const school = await getSchool(params.id);
  const reviews = await new Parse.Query('Review').equalTo('schoolId', school.id).descending('createdAt').limit(1000).find(MASTER);
  const reviewers = await userNames(reviews.map(r => r.get('reviewerId')).filter(Boolean));
  const kidIds = [...new Set(reviews.map(r => r.get('studentId')).filter(Boolean))];
  const kids = await new Parse.Query('Student').containedIn('objectId', kidIds).find(MASTER);
  const kidNames = new Map(kids.map(k => [k.id, k.get('entityName')]));
  return {
    hasAdminAccess: await isAdminOf(user, 'school', school.id),
    entityObject: {
      objectId: school.id,
      type: 'school',
      title: school.get('entityName'),
      smallImageUri: school.get('smallImageUri'),
    },
    reviewItemList: reviews.map(r => ({
      reviewerId: r.get('reviewerId'),
      reviewerName: reviewers.get(r.get('reviewerId')),
      reviewTitle: r.get('reviewTitle'),
      reviewMessage: r.get('reviewMessage'),
      rating: r.get('rating'),
      maxRating: r.get('maxRating'),
      ratingTag: r.get('ratingTag'),
      reviewDate: r.get('reviewDate') || r.createdAt.getTime(),
      schoolId: school.id,
      studentId: r.get('studentId'),
      studentName: kidNames.get(r.get('studentId')) || r.get('studentName'),
      entityType: 'review',
    })),
  };
});

/*
 * Templates: the types a school keeps templates of (the diary's: CreateDiaryEntryFragment reads
 * "<type>_title" and "<type>_notes", and splits a diary_food template's one item into title,
 * units and quantities). A Template object {schoolId, templateType, templateData: {meta,
 * itemList}} answers as TemplateSchema, titled by its type.
 */
const TEMPLATE_TYPES = [
  {
    id: 'diary_homework',
    title: 'Homework',
    itemMetaList: [
      { id: 'diary_homework_title', title: 'Title', type: 'title' },
      { id: 'diary_homework_notes', title: 'Notes', type: 'notes' },
    ],
  },
  {
    id: 'diary_activity',
    title: 'Activity',
    itemMetaList: [
      { id: 'diary_activity_title', title: 'Title', type: 'title' },
      { id: 'diary_activity_notes', title: 'Notes', type: 'notes' },
    ],
  },
  {
    id: 'diary_food',
    title: 'Food',
    itemMetaList: [
      { id: 'diary_food_title', title: 'Food', type: 'title' },
      { id: 'diary_food_units', title: 'Units', type: 'text' },
      { id: 'diary_food_quantity', title: 'Quantities (comma separated)', type: 'multi_value_comma_separated' },
    ],
  },
];

function templateMeta(typeId, count) {
  const type = TEMPLATE_TYPES.find(t => t.id === typeId);
  if (!type) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no template type ${typeId}`);
  }
  return Object.assign({ type: type.id, count }, type);
}

function templateSchema(template) {
  return {
    objectId: template.id,
    title: templateMeta(template.get('templateType'), 0).title,
    templateType: template.get('templateType'),
    templateData: template.get('templateData'),
  };
}

function templatesOf(schoolId, typeId) {
  return new Parse.Query('Template').equalTo('schoolId', schoolId).equalTo('templateType', typeId)
    .ascending('createdAt').limit(1000).find(MASTER);
}

async function requireAdmin(user, schoolId) {
  if (!(await isAdminOf(user, 'school', schoolId))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only a school admin edits its templates');
  }
}

dispatch.get('template/school/:sid/meta/get', async ({ params }) => {
  const list = [];
  for (const type of TEMPLATE_TYPES) {
    const count = await new Parse.Query('Template').equalTo('schoolId', params.sid).equalTo('templateType', type.id).count(MASTER);
    list.push(templateMeta(type.id, count));
  }
  return { supportedTemplateMetaList: list };
});

dispatch.get('template/school/:sid/:type/get', async ({ params }) => ({
  templateList: (await templatesOf(params.sid, params.type)).map(templateSchema),
}));

dispatch.get('template/school/:sid/:type/:tid/createmeta', async ({ params }) => {
  const template = params.tid === 'null' ? null : await new Parse.Query('Template').get(params.tid, MASTER);
  return {
    templateMeta: templateMeta(params.type, 0),
    template: template ? templateSchema(template) : null,
  };
});

dispatch.post('template/school/:sid/:type/:tid/create', async ({ params, body, user }) => {
  await requireAdmin(user, params.sid);
  templateMeta(params.type, 0);
  const template = await new Parse.Object('Template').save({
    schoolId: params.sid,
    templateType: params.type,
    templateData: JSON.parse(body.createParamsJson),
    createdBy: user.id,
  }, MASTER);
  return templateSchema(template);
});

dispatch.post('template/school/:sid/:type/:tid/update', async ({ params, body, user }) => {
  const template = await new Parse.Query('Template').get(params.tid, MASTER);
  await requireAdmin(user, template.get('schoolId'));
  template.set('templateData', JSON.parse(body.createParamsJson));
  await template.save(null, MASTER);
  return templateSchema(template);
});

dispatch.post('profile/template/:tid/delete', async ({ params, user }) => {
  const template = await new Parse.Query('Template').get(params.tid, MASTER);
  await requireAdmin(user, template.get('schoolId'));
  await template.destroy(MASTER);
  return { objectId: params.tid };
});

dispatch.get('dashboardV2/:ctxType/:ctxId/school/:id', schoolDashboard);
dispatch.get('profile/:ctxType/:ctxId/school/:id', schoolOptions);

module.exports = { templateSchema };
