/*
 * Stand-in for the app's server-side cloud code (not part of the repository): the cloud functions
 * the app calls, written from the app's callers. Loaded by parse-server (see ../index.js).
 *
 * Modules:
 *   login.js      ping, phone verification (sendPhoneVerificationCodeV2, verifyPhoneVerificationCode)
 *   channels.js   getChannelsForParseObject (push channels of a user or an entity)
 *   dispatch.js   getResponse / postResponse: a table of app:// address patterns -> handlers
 *   dashboard.js  handlers for dashboard addresses (the user dashboard)
 *   fee.js        fees and bills (bill/..., billentry/... addresses, fee report, bills seen)
 *   connections.js  connection lists, members and roles (getResponse connection/..., membership functions)
 *   conversation.js conversations (getResponse/postResponse conversation/..., last seen)
 *   entities.js   createObject (generic; entity types hook in)
 *   classroom.js  classroom screens: class dashboard, parents, chat dashboard, public view, students
 *   attendance.js class attendance sheets (updateOrInsertAttendance, getAttendanceResponse)
 *   diary.js      the class diary: a day's entries, entry form, activity types, save, e-mail
 *   school.js     the school's dashboard, options, public view, reviews and templates
 *   communication.js  createCommunicationObject, deleteObject: one table of kinds (entityType)
 *   enquiry.js    admission enquiries (enquiry/..., enquirycreate/... addresses, report)
 *   announcement.js  announcements (announcementCreate/..., getAnnouncementsFromServer, their kind)
 *   website.js    web sections of a school's or franchise's website (website/... addresses)
 *   curriculum.js curricula of a class or kid (curriculum/..., curriculumcreate/... addresses)
 *   kid.js        a kid's dashboard, profile, diary, school review and guardian invitations
 *   franchise.js  franchise and group dashboards and profiles
 *   holiday.js    a school's holiday image
 *   user.js       the user's own screens: profile addresses, notifications, requests, options, edits
 *   feeds.js      feeds: create, list, view, like, remove, send as SMS, background upload
 *   model.js      the data model: entity classes and memberships, and their response shapes
 *   sms.js, push.js  recorders for SMS and push (see ../adapters)
 */
require('./login');
require('./channels');
require('./dispatch');
require('./dashboard');
require('./fee');
require('./connections');
require('./conversation');
require('./entities');
require('./classroom');
require('./attendance');
require('./diary');
require('./school');
require('./communication');
require('./enquiry');
require('./announcement');
require('./website');
require('./curriculum');
require('./kid');
require('./franchise');
require('./holiday');
require('./feeds');
// last: its profile/<ctxType>/<ctxId>/<type>/<id> answers any profile address the modules above do not
require('./user');
