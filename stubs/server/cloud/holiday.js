/*
 * Stand-in for the app's cloud code (its server side is not in the repository): a school's
 * holidays, one image that the school's admins upload (holiday/dashboard/HolidaysDashboard*).
 *   get  holiday/school/<sid>/get      Holiday/HolidayDashboardResponse {data: {schoolId, imageUri},
 *        hasAdminAccess}
 *   post holiday/school/<sid>/update {imageUri, ...}   stores the address of the uploaded image
 * Stored as Holiday {schoolId, imageUri, updatedBy}, one per school.
 */
const dispatch = require('./dispatch');
const { MASTER } = require('./model');
const { rolesOf } = require('./kid');

function requireUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

function holidayOf(schoolId) {
  return new Parse.Query('Holiday').equalTo('schoolId', schoolId).first(MASTER);
}

dispatch.get('holiday/school/:sid/get', async ({ params, user }) => {
  requireUser(user);
  const holiday = await holidayOf(params.sid);
  return {
    data: { schoolId: params.sid, imageUri: holiday ? holiday.get('imageUri') : undefined },
    hasAdminAccess: (await rolesOf(user.id, 'school', params.sid)).includes('admin'),
  };
});

dispatch.post('holiday/school/:sid/update', async ({ params, body, user }) => {
  requireUser(user);
  if (!(await rolesOf(user.id, 'school', params.sid)).includes('admin')) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only a school admin sets its holidays');
  }
  const holiday = await holidayOf(params.sid) || new Parse.Object('Holiday');
  await holiday.save({ schoolId: params.sid, imageUri: body.imageUri, updatedBy: user.id }, MASTER);
  return { schoolId: params.sid, imageUri: body.imageUri };
});
