/*
 * Stand-in for a mail service (parse-server email adapter): verification and password-reset
 * mails, and any other mail Parse Server sends, are recorded in the mail log instead of being
 * sent. A test reads the log and opens `link` to verify an address or reset a password.
 */
const { record } = require('./recorder');

function userEmail(user) {
  return user.get('email') || user.get('username');
}

module.exports = function mailRecorder(options) {
  const file = options.file;
  return {
    sendVerificationEmail({ link, appName, user }) {
      record(file, {
        kind: 'verification',
        to: userEmail(user),
        userId: user.id,
        subject: `Please verify your e-mail for ${appName}`,
        link,
      });
      return Promise.resolve();
    },
    sendPasswordResetEmail({ link, appName, user }) {
      record(file, {
        kind: 'passwordReset',
        to: userEmail(user),
        userId: user.id,
        subject: `Password reset for ${appName}`,
        link,
      });
      return Promise.resolve();
    },
    sendMail({ to, subject, text }) {
      record(file, { kind: 'mail', to, subject, text });
      return Promise.resolve();
    },
  };
};
