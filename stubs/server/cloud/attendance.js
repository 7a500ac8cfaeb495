/*
 * Stand-in for the app's cloud code (its server side is not in the repository): class attendance.
 *   updateOrInsertAttendance {classId, attendanceId, utcTime, timeZoneOffset, attendanceMetaJson}
 *       activities/classroom/attendance/AttendanceModel via util/Utils: stores one sheet per class
 *       and day in Attendance; answers true.
 *   getAttendanceResponse {classId, year, month, day}
 *       activities/classroom/view_attendance/ViewAttendanceLoader: a JSON string of the class's
 *       sheets of that month (or day, when day is not -1), oldest first (AttendanceResponse[]).
 *
 * The app sends utcTime as the instant of local midnight of the sheet's day and timeZoneOffset in
 * minutes west of UTC (Date.getTimezoneOffset); the day is the local date of that instant. It shows
 * a sheet's date as new Date(utcTime - timeZoneOffset), so a sheet is answered with utcTime = UTC
 * midnight of its day and timeZoneOffset = milliseconds east, which gives that local midnight
 * again.
 */
const { MASTER, baseProfile } = require('./model');

/** Year, 0-based month and day of the local date of instant utcTime, minutesWest from UTC. */
function localDay(utcTime, minutesWest) {
  const wall = new Date(Number(utcTime) - Number(minutesWest) * 60000);
  return { year: wall.getUTCFullYear(), month: wall.getUTCMonth(), day: wall.getUTCDate() };
}

/** Whether the user is an admin of the class or of its school. */
async function isClassAdmin(userId, klass) {
  const ids = [klass.id, klass.get('schoolId')].filter(Boolean);
  const count = await new Parse.Query('Membership')
    .equalTo('userId', userId)
    .equalTo('role', 'admin')
    .containedIn('entityId', ids)
    .count(MASTER);
  return count > 0;
}

/** Schemas/response/Attendance/AttendanceResponse of a stored sheet. */
function attendanceResponse(sheet) {
  const year = sheet.get('year');
  const month = sheet.get('month');
  const day = sheet.get('day');
  return {
    objectId: sheet.id,
    utcTime: Date.UTC(year, month, day),
    timeZoneOffset: -sheet.get('timeZoneOffset') * 60000,
    studentAttendanceMetaList: sheet.get('studentAttendanceMetaList'),
    day,
    month,
    year,
    classId: sheet.get('classId'),
    schoolId: sheet.get('schoolId'),
    teacherId: sheet.get('teacherId'),
    updatedAt: sheet.updatedAt.getTime(),
  };
}

/** The class's students as KidProfileResponse, by name. */
async function classStudents(classId) {
  const students = await new Parse.Query('Student')
    .containsAll('classIds', [classId])
    .ascending('entityName')
    .limit(1000)
    .find(MASTER);
  return students.map(s => Object.assign(baseProfile(s, 'student'), { schoolId: s.get('schoolId') }));
}

Parse.Cloud.define('updateOrInsertAttendance', async request => {
  const user = request.user;
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const { classId, attendanceId, utcTime, timeZoneOffset } = request.params;
  const klass = await new Parse.Query('Class').get(classId, MASTER);
  if (!(await isClassAdmin(user.id, klass))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'attendance is taken by an admin of the class');
  }
  const meta = JSON.parse(request.params.attendanceMetaJson);
  const { year, month, day } = localDay(utcTime, timeZoneOffset);

  let sheet;
  if (attendanceId) {
    sheet = await new Parse.Query('Attendance').equalTo('classId', classId).get(attendanceId, MASTER);
  } else {
    // one sheet per class and day: a second new sheet for the day replaces the first
    sheet = await new Parse.Query('Attendance')
      .equalTo('classId', classId)
      .equalTo('year', year)
      .equalTo('month', month)
      .equalTo('day', day)
      .first(MASTER);
    sheet = sheet || new Parse.Object('Attendance');
  }
  sheet.set({
    classId,
    schoolId: klass.get('schoolId'),
    teacherId: user.id,
    utcTime: Number(utcTime),
    timeZoneOffset: Number(timeZoneOffset),
    year,
    month,
    day,
    studentAttendanceMetaList: (meta.studentAttendanceMetaList || []).map(m => ({
      entityId: m.entityId,
      name: m.name,
      imageUri: m.imageUri,
      isPresent: m.isPresent === true,
    })),
  });
  await sheet.save(null, MASTER);
  return true;
});

Parse.Cloud.define('getAttendanceResponse', async request => {
  if (!request.user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const { classId, year, month, day } = request.params;
  const query = new Parse.Query('Attendance')
    .equalTo('classId', classId)
    .equalTo('year', Number(year))
    .equalTo('month', Number(month))
    .ascending('day')
    .limit(1000);
  if (Number(day) !== -1) {
    query.equalTo('day', Number(day));
  }
  const sheets = await query.find(MASTER);
  return JSON.stringify(sheets.map(attendanceResponse));
});

module.exports = { isClassAdmin, attendanceResponse, classStudents };
