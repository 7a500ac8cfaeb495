/*
 * Stand-in for an SMS gateway: cloud functions "send" SMS through sendSms, which records each
 * message (to, text, kind) as a JSON line in the SMS log instead of sending it.
 */
const config = require('../config');
const { record } = require('../adapters/recorder');

function sendSms(to, text, kind) {
  record(config.logs.sms, { kind, to, text });
}

module.exports = { sendSms };
