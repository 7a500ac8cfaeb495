/*
 * Stand-in for the app's cloud code (its server side is not in the repository): fees and bills
 * (activities/fee/*). A bill is one stored `Fee` per student (see ../README.md); a bill made for a
 * class or for several students is one Fee per student, sharing a billGroupId.
 *
 * getResponse:
 *   bill/school/<schoolId>/get             FeeSchoolDashboard   Fee/SchoolFeeItemResponse
 *   bill/class/<classId>/get               FeeClassDashboard    Fee/ClassFeeResponse
 *   bill/student/<studentId>/get[?classId] FeeStudentDashboard (with classId, that class's bills)
 *                                          and FeeKidDashboard  Fee/StudentFeeResponse
 *   billentry/<class|student>/<id>/get/createmeta  FeeItemCreate (new bill)  Fee/FeeEntryResponse
 *   billentry/bill/<billId>/get            FeeItemCreate (edit), FeeItemDashboard  Fee/FeeEntryResponse
 *   enquiry/<ctxType>/<ctxId>/<millis>/export/fee  FeeSchoolDashboard export: builds the school's
 *                                          fee report (CSV) as a Parse file, answers its URL
 * postResponse (ModelBase.defaultPostToServer; the app reads only success or failure):
 *   billentry/bill/null/create, billentry/bill/<billId>/update   createParamsJson: Fee/CreateFeeItemSchema
 *   billentry/bill/<billId>/update/paidstatus   {paidBy, paidDate, paymentNotes}
 *   billentry/bill/<billId>/send/reminder       {timestamp}: push and SMS to the kid's guardians
 *   profile/bill/<billId>/delete
 * Cloud function:
 *   updateFeeObjectLastSeenMeta {studentId, chatSeenMeta}   FeeKidDashboardModel: the caller has
 *                                          seen the kid's bills (Fee.seenBy; unseenBillCount below)
 *
 * Bills are read by an admin of the school or class, or (a kid's own bills) by a guardian of the
 * kid, who may also send a reminder; they are changed by an admin of the school or class.
 */
const dispatch = require('./dispatch');
const { MASTER, channelOf } = require('./model');
const { sendPush } = require('./push');
const { sendSms } = require('./sms');

function needUser(user) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
}

function forbidden(message) {
  return new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, message);
}

function getObject(className, id) {
  return new Parse.Query(className).get(id, MASTER).catch(() => {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `no ${className} ${id}`);
  });
}

async function hasRole(userId, entityType, entityId, role) {
  if (!entityId) {
    return false;
  }
  const count = await new Parse.Query('Membership')
    .equalTo('userId', userId)
    .equalTo('entityType', entityType)
    .equalTo('entityId', entityId)
    .equalTo('role', role)
    .count(MASTER);
  return count > 0;
}

/** Admin of the class or of its school. */
async function isAdmin(userId, classId, schoolId) {
  return (await hasRole(userId, 'class', classId, 'admin')) || (await hasRole(userId, 'school', schoolId, 'admin'));
}

/** Admin of the school, of one of the kid's classes, or guardian of the kid. */
async function canReadStudent(userId, student) {
  if (await hasRole(userId, 'student', student.id, 'guardian')) {
    return true;
  }
  if (await hasRole(userId, 'school', student.get('schoolId'), 'admin')) {
    return true;
  }
  for (const classId of student.get('classIds') || []) {
    if (await hasRole(userId, 'class', classId, 'admin')) {
      return true;
    }
  }
  return false;
}

function billsWhere(field, value) {
  return new Parse.Query('Fee').equalTo(field, value).ascending('dueDate').limit(1000).find(MASTER);
}

function studentsOfClass(classId) {
  return new Parse.Query('Student').containsAll('classIds', [classId]).ascending('entityName').limit(1000).find(MASTER);
}

/** Fee/FeeItemSchema of a stored bill. */
function feeItem(fee) {
  return {
    objectId: fee.id,
    entityType: 'bill',
    entityId: fee.id,
    studentId: fee.get('studentId'),
    schoolId: fee.get('schoolId'),
    classId: fee.get('classId'),
    billGroupId: fee.get('billGroupId'),
    description: fee.get('description'),
    componentList: fee.get('componentList') || [],
    amount: fee.get('amount'),
    feeDate: fee.get('feeDate'),
    dueDate: fee.get('dueDate'),
    feeCreateDate: fee.get('feeCreateDate'),
    isPaid: fee.get('isPaid') === true,
    paidDate: fee.get('paidDate'),
    paidBy: fee.get('paidBy'),
    paymentNotes: fee.get('paymentNotes'),
    channels: fee.get('channels'),
    logMetaList: fee.get('logMetaList') || [],
    createdAt: fee.createdAt.getTime(),
    updatedAt: fee.updatedAt.getTime(),
  };
}

/** totalFee, totalFeePaid and totalFeeDue of a list of bills. */
function totals(fees) {
  let totalFee = 0;
  let totalFeePaid = 0;
  for (const fee of fees) {
    totalFee += fee.get('amount');
    if (fee.get('isPaid') === true) {
      totalFeePaid += fee.get('amount');
    }
  }
  return { totalFee, totalFeePaid, totalFeeDue: totalFee - totalFeePaid };
}

function studentMeta(student) {
  return {
    objectId: student.id,
    entityType: 'student',
    entityName: student.get('entityName'),
    icon: student.get('smallImageUri'),
  };
}

function studentFeeResponse(student, fees) {
  return Object.assign({
    studentId: student.id,
    studentName: student.get('entityName'),
    studentImageUri: student.get('smallImageUri'),
    feeItemSchemaList: fees.map(feeItem),
  }, totals(fees));
}

async function classFeeResponse(klass, user) {
  const fees = await billsWhere('classId', klass.id);
  return Object.assign({
    classId: klass.id,
    className: klass.get('entityName'),
    classType: klass.get('classType'),
    classImageUri: klass.get('smallImageUri'),
    feeItemSchemaList: fees.map(feeItem),
    studentCount: await new Parse.Query('Student').containsAll('classIds', [klass.id]).count(MASTER),
    hasAdminAccess: await isAdmin(user.id, klass.id, klass.get('schoolId')),
  }, totals(fees));
}

dispatch.get('bill/school/:schoolId/get', async ({ params, user }) => {
  needUser(user);
  const school = await getObject('School', params.schoolId);
  if (!(await hasRole(user.id, 'school', school.id, 'admin'))) {
    throw forbidden('the fees of a school are read by its admins');
  }
  const classes = await new Parse.Query('Class').equalTo('schoolId', school.id).ascending('entityName').limit(1000).find(MASTER);
  const classFeeResponseList = [];
  for (const klass of classes) {
    classFeeResponseList.push(await classFeeResponse(klass, user));
  }
  const fees = await billsWhere('schoolId', school.id);
  return Object.assign({
    schoolId: school.id,
    schoolName: school.get('entityName'),
    // the app shows "No classes in school" for a missing list
    classFeeResponseList: classes.length > 0 ? classFeeResponseList : null,
  }, totals(fees));
});

dispatch.get('bill/class/:classId/get', async ({ params, user }) => {
  needUser(user);
  const klass = await getObject('Class', params.classId);
  const response = await classFeeResponse(klass, user);
  if (!response.hasAdminAccess) {
    throw forbidden('the fees of a class are read by its admins');
  }
  const fees = await billsWhere('classId', klass.id);
  response.studentFeeResponseList = (await studentsOfClass(klass.id))
    .map(student => studentFeeResponse(student, fees.filter(f => f.get('studentId') === student.id)));
  return response;
});

dispatch.get('bill/student/:studentId/get', async ({ params, query, user }) => {
  needUser(user);
  const student = await getObject('Student', params.studentId);
  if (!(await canReadStudent(user.id, student))) {
    throw forbidden('the fees of a kid are read by its guardians and its school');
  }
  let fees = await billsWhere('studentId', student.id);
  if (query.classId) {
    fees = fees.filter(f => f.get('classId') === query.classId);
  }
  return studentFeeResponse(student, fees);
});

dispatch.get('billentry/:ctxType/:ctxId/get/createmeta', async ({ params, user }) => {
  needUser(user);
  if (params.ctxType === 'class') {
    const klass = await getObject('Class', params.ctxId);
    return {
      studentList: (await studentsOfClass(klass.id)).map(studentMeta),
      groupBillEntityMeta: { objectId: klass.id, entityType: 'class', entityName: klass.get('entityName'), icon: klass.get('smallImageUri') },
    };
  }
  if (params.ctxType === 'student') {
    return { studentList: [studentMeta(await getObject('Student', params.ctxId))] };
  }
  throw new Parse.Error(Parse.Error.INVALID_QUERY, `bills are made for a class or a student, not ${params.ctxType}`);
});

dispatch.get('billentry/bill/:billId/get', async ({ params, user }) => {
  needUser(user);
  const fee = await getObject('Fee', params.billId);
  const student = await getObject('Student', fee.get('studentId'));
  if (!(await canReadStudent(user.id, student))) {
    throw forbidden('a bill is read by the kid\'s guardians and school');
  }
  return { feeItem: feeItem(fee), studentList: [studentMeta(student)] };
});

/** Sets a field the app may leave out (Parse Server's PostgreSQL adapter fails on an undefined one). */
function put(fee, field, value) {
  if (value !== undefined && value !== null) {
    fee.set(field, value);
  }
}

/** The caller as a bill's log and sender name. */
async function userName(user) {
  const me = await new Parse.Query(Parse.User).get(user.id, MASTER);
  return me.get('entityName') || me.get('username');
}

function addLog(fee, message) {
  fee.add('logMetaList', { timestamp: Date.now(), type: 'bill', id: fee.id, message });
}

async function mustAdminFee(user, fee) {
  if (!(await isAdmin(user.id, fee.get('classId'), fee.get('schoolId')))) {
    throw forbidden('bills are changed by an admin of the class or school');
  }
}

/** Fields of a CreateFeeItemSchema that a create and an update both set. */
function setBillFields(fee, schema) {
  const components = (schema.componentList || []).map(c => ({
    itemTitle: c.itemTitle,
    feeAmount: c.feeAmount || 0,
    discount: c.discount || 0,
    lateFee: c.lateFee || 0,
    total: c.total,
  }));
  fee.set('description', schema.description);
  fee.set('componentList', components);
  fee.set('amount', components.reduce((sum, c) => sum + c.total, 0));
  fee.set('feeDate', schema.feeDate);
  fee.set('dueDate', schema.dueDate);
  put(fee, 'feeUpdateDate', schema.feeUpdateDate);
  // (re)sent: unseen by everyone
  fee.set('seenBy', []);
}

function checkBill(schema) {
  const components = schema.componentList || [];
  if (!schema.description || components.length === 0) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'a bill needs a title and at least one item');
  }
  if (components.some(c => !Number.isInteger(c.total) || c.total <= 0)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'bill item amounts are whole numbers above 0');
  }
  if (!(schema.dueDate > 0) || !(schema.feeDate > 0)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'a bill needs a bill date and a due date');
  }
}

dispatch.post('billentry/bill/:billId/create', async ({ body, user }) => {
  needUser(user);
  const schema = JSON.parse(body.createParamsJson);
  checkBill(schema);
  const students = schema.studentMetaList || [];
  if (students.length === 0) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'a bill needs recipients');
  }
  const name = await userName(user);
  const billGroupId = `${user.id}_${Date.now()}`;
  const created = [];
  for (const meta of students) {
    const student = await getObject('Student', meta.objectId);
    const classId = schema.classId || (student.get('classIds') || [])[0];
    const schoolId = student.get('schoolId');
    if (!(await isAdmin(user.id, classId, schoolId))) {
      throw forbidden('bills are made by an admin of the class or school');
    }
    const fee = new Parse.Object('Fee');
    setBillFields(fee, schema);
    fee.set('studentId', student.id);
    put(fee, 'classId', classId);
    put(fee, 'schoolId', schoolId);
    fee.set('billGroupId', billGroupId);
    put(fee, 'ctxType', schema.ctxType);
    put(fee, 'ctxId', schema.ctxId);
    fee.set('channels', schema.channels || []);
    fee.set('senderId', user.id);
    put(fee, 'senderName', schema.senderName);
    put(fee, 'senderIcon', schema.senderIcon);
    fee.set('feeCreateDate', schema.feeCreateDate || Date.now());
    fee.set('isPaid', false);
    fee.set('logMetaList', [{ timestamp: Date.now(), type: 'bill', message: `Bill created by ${name}` }]);
    fee.setACL(new Parse.ACL());
    created.push(fee);
  }
  for (const fee of created) {
    await fee.save(null, MASTER);
  }
  return { billGroupId, billIds: created.map(f => f.id) };
});

dispatch.post('billentry/bill/:billId/update', async ({ params, body, user }) => {
  needUser(user);
  const fee = await getObject('Fee', params.billId);
  await mustAdminFee(user, fee);
  if (fee.get('isPaid') === true) {
    throw forbidden('a paid bill is not edited');
  }
  const schema = JSON.parse(body.createParamsJson);
  checkBill(schema);
  setBillFields(fee, schema);
  addLog(fee, `Bill edited by ${await userName(user)}`);
  await fee.save(null, MASTER);
  return { objectId: fee.id };
});

dispatch.post('billentry/bill/:billId/update/paidstatus', async ({ params, body, user }) => {
  needUser(user);
  const fee = await getObject('Fee', params.billId);
  await mustAdminFee(user, fee);
  const name = await userName(user);
  const paidDate = Number(body.paidDate);
  fee.set('paidBy', body.paidBy);
  fee.set('paymentNotes', body.paymentNotes || null);
  if (body.paidBy === 'notpaid') {
    fee.set('isPaid', false);
    fee.unset('paidDate');
    addLog(fee, `Marked not paid by ${name}`);
  } else {
    if (!(paidDate > 0)) {
      throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'a payment needs its date');
    }
    fee.set('isPaid', true);
    fee.set('paidDate', paidDate);
    addLog(fee, `Marked paid (${body.paidBy}) by ${name}`);
  }
  await fee.save(null, MASTER);
  return { objectId: fee.id };
});

function inr(amount) {
  return 'INR ' + amount.toLocaleString('en-IN');
}

function day(millis) {
  const d = new Date(millis);
  return `${String(d.getDate()).padStart(2, '0')}/${String(d.getMonth() + 1).padStart(2, '0')}/${d.getFullYear()}`;
}

/** Push to the kid's guardians (their user channels) and an SMS to each guardian's phone. */
dispatch.post('billentry/bill/:billId/send/reminder', async ({ params, user }) => {
  needUser(user);
  const fee = await getObject('Fee', params.billId);
  const student = await getObject('Student', fee.get('studentId'));
  // the app offers the reminder wherever it shows the bill's menu, so whoever reads the bill may send it
  if (!(await canReadStudent(user.id, student))) {
    throw forbidden('a reminder is sent by the kid\'s guardians and school');
  }
  const text = `Payment reminder: ${fee.get('description')} for ${student.get('entityName')}, ` +
    `${inr(fee.get('amount'))}, due on ${day(fee.get('dueDate'))}`;
  const guardianships = await new Parse.Query('Membership')
    .equalTo('entityType', 'student').equalTo('entityId', student.id).equalTo('role', 'guardian')
    .limit(1000).find(MASTER);
  const guardianIds = guardianships.map(m => m.get('userId'));
  const guardians = guardianIds.length === 0 ? [] :
    await new Parse.Query(Parse.User).containedIn('objectId', guardianIds).limit(1000).find(MASTER);
  const channels = guardians.map(g => channelOf('user', g.id));
  if (channels.length > 0) {
    await sendPush(channels, {
      alert: text,
      title: 'Payment reminder',
      messageType: 'fee',
      senderId: user.id,
      clickUri: `app://com.ixrevik.konnect.c1/billentry/null/null/bill/${fee.id}/get`,
    });
  }
  for (const guardian of guardians) {
    if (guardian.get('phone')) {
      sendSms(guardian.get('phone'), text, 'feeReminder');
    }
  }
  fee.set('seenBy', []);
  addLog(fee, `Payment reminder sent by ${await userName(user)}`);
  await fee.save(null, MASTER);
  return { objectId: fee.id, channels };
});

dispatch.post('profile/bill/:billId/delete', async ({ params, user }) => {
  needUser(user);
  const fee = await getObject('Fee', params.billId);
  await mustAdminFee(user, fee);
  await fee.destroy(MASTER);
  return { objectId: params.billId };
});

function csvField(value) {
  const text = value === undefined || value === null ? '' : String(value);
  return /[",\n]/.test(text) ? `"${text.replace(/"/g, '""')}"` : text;
}

/** The school's bills as CSV, one line per bill, saved as a Parse file; answers its URL. */
dispatch.get('enquiry/:ctxType/:ctxId/:timestamp/export/fee', async ({ params, user }) => {
  needUser(user);
  if (params.ctxType !== 'school') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'fee reports are made for a school');
  }
  const school = await getObject('School', params.ctxId);
  if (!(await hasRole(user.id, 'school', school.id, 'admin'))) {
    throw forbidden('the fee report of a school is made for its admins');
  }
  const fees = await billsWhere('schoolId', school.id);
  const classes = await new Parse.Query('Class').equalTo('schoolId', school.id).limit(1000).find(MASTER);
  const studentIds = [...new Set(fees.map(f => f.get('studentId')))];
  const students = await new Parse.Query('Student').containedIn('objectId', studentIds).limit(1000).find(MASTER);
  const className = new Map(classes.map(c => [c.id, c.get('entityName')]));
  const studentName = new Map(students.map(s => [s.id, s.get('entityName')]));
  const lines = [['Class', 'Student', 'Bill', 'Bill date', 'Due date', 'Amount', 'Status', 'Paid date', 'Paid by', 'Notes']];
  for (const fee of fees) {
    const paid = fee.get('isPaid') === true;
    lines.push([
      className.get(fee.get('classId')),
      studentName.get(fee.get('studentId')),
      fee.get('description'),
      day(fee.get('feeDate')),
      day(fee.get('dueDate')),
      fee.get('amount'),
      paid ? 'paid' : (fee.get('dueDate') < Date.now() ? 'delayed' : 'due'),
      paid ? day(fee.get('paidDate')) : '',
      paid ? fee.get('paidBy') : '',
      fee.get('paymentNotes'),
    ]);
  }
  const csv = lines.map(line => line.map(csvField).join(',')).join('\n') + '\n';
  const file = new Parse.File(`fee_report_${school.id}_${params.timestamp}.csv`,
    { base64: Buffer.from(csv, 'utf8').toString('base64') }, 'text/csv');
  await file.save(MASTER);
  return file.url();
});

Parse.Cloud.define('updateFeeObjectLastSeenMeta', async request => {
  needUser(request.user);
  const student = await getObject('Student', request.params.studentId);
  if (!(await canReadStudent(request.user.id, student))) {
    throw forbidden('bills are seen by the kid\'s guardians and school');
  }
  const fees = await billsWhere('studentId', student.id);
  fees.forEach(fee => fee.addUnique('seenBy', request.user.id));
  await Parse.Object.saveAll(fees, MASTER);
});

/**
 * Bills of a kid that the user has not seen since they were last sent (created, edited or
 * reminded): Kid/KidProfileResponse.unseenBillCount of the kid dashboard.
 */
async function unseenBillCount(studentId, userId) {
  const fees = await billsWhere('studentId', studentId);
  return fees.filter(fee => !(fee.get('seenBy') || []).includes(userId)).length;
}

module.exports = { unseenBillCount };
