/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the login and
 * onboarding calls:
 *   ping                          framework/BaseActivity.serverPing (raw REST every 2 s)
 *   sendPhoneVerificationCodeV2   activities/login/PhoneSeekActivity.sendPhoneVerificationCode
 *   verifyPhoneVerificationCode   activities/login/PhoneSeekActivity.checkIfVerificationCodeValid
 * E-mail verification and password reset are Parse Server's own (mail adapter stand-in).
 */
const crypto = require('crypto');
const { sendSms } = require('./sms');

/**
 * BaseActivity parses the body as ParseRestResponse {String result}, so the result is a string
 * (the server time). A dead session token never reaches this function: Parse Server answers
 * HTTP 400 {code: 209}, on which the app logs out.
 */
Parse.Cloud.define('ping', () => new Date().toISOString());

/**
 * Params {phone} (normalized, e.g. "+919876543210"). Makes a 6-digit code, stores it in
 * PhoneVerification and sends it by SMS (recorded). Answers the JSON of
 * PhoneSeekActivity.PhoneSendCodeResponse {phone, code}: the app only needs `code` non-null, so
 * it carries the id of the stored request, not the secret code itself.
 */
Parse.Cloud.define('sendPhoneVerificationCodeV2', async request => {
  const phone = request.params.phone;
  if (typeof phone !== 'string' || phone.length === 0) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'phone is required');
  }
  const code = String(crypto.randomInt(100000, 1000000));

  const verification = new Parse.Object('PhoneVerification');
  verification.set('phone', phone);
  verification.set('code', code);
  verification.set('used', false);
  if (request.user) {
    verification.set('user', request.user);
  }
  verification.setACL(new Parse.ACL());
  await verification.save(null, { useMasterKey: true });

  sendSms(phone, `${code} is your verification code`, 'phoneVerification');

  return JSON.stringify({ phone, code: verification.id });
});

/**
 * Params {phone, otp}. Checks otp against the latest unused code sent to that phone (for the
 * calling user, when there is one), uses it up and marks the user's phone verified (phone,
 * phoneVerified, phoneVerificationCode: the fields the app reads) and connects the guardians invited
 * with that phone (kid.js). The app ignores the result string and treats any error as a failed
 * verification.
 */
Parse.Cloud.define('verifyPhoneVerificationCode', async request => {
  const { phone, otp } = request.params;
  const query = new Parse.Query('PhoneVerification')
    .equalTo('phone', phone)
    .equalTo('used', false)
    .descending('createdAt');
  if (request.user) {
    query.equalTo('user', request.user);
  }
  const verification = await query.first({ useMasterKey: true });
  if (!verification || verification.get('code') !== String(otp)) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'Invalid verification code');
  }
  verification.set('used', true);
  await verification.save(null, { useMasterKey: true });

  if (request.user) {
    request.user.set('phone', phone);
    request.user.set('phoneVerified', true);
    request.user.set('phoneVerificationCode', Number(otp));
    await request.user.save(null, { useMasterKey: true });
    // the kids that invited this phone get their guardian (required here: kid.js loads later, see main.js)
    await require('./kid').connectGuardians(phone);
  }

  return JSON.stringify({ phone, status: 'verified', message: 'Phone number verified' });
});
