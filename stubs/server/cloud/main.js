/*
 * Stand-in for the app's server-side cloud code (not part of the repository): the cloud functions
 * the app calls, written from the app's callers. Loaded by parse-server (see ../index.js).
 *
 * Modules:
 *   login.js      ping, phone verification (sendPhoneVerificationCodeV2, verifyPhoneVerificationCode)
 *   channels.js   getChannelsForParseObject (push channels of a user or an entity)
 *   dispatch.js   getResponse / postResponse: a table of app:// address patterns -> handlers
 *   dashboard.js  handlers for dashboard addresses (the user dashboard)
 *   feeds.js      feeds: create, list, view, like, remove, send as SMS, background upload
 *   model.js      the data model: entity classes and memberships, and their response shapes
 *   sms.js, push.js  recorders for SMS and push (see ../adapters)
 */
require('./login');
require('./channels');
require('./dispatch');
require('./dashboard');
require('./feeds');
