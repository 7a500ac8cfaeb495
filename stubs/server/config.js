/*
 * Stand-in for the app's Parse backend: settings of the local Parse Server (parse-server from npm)
 * that the app and its tests run against. The production server is not available, so this one
 * runs on 127.0.0.1 with PostgreSQL as its database and stand-in adapters for push, mail and
 * sign-in providers.
 *
 * Every value can be overridden from the environment (start.sh passes them through).
 */
const path = require('path');

const port = Number(process.env.KONNECT_SERVER_PORT || 1337);
// The S3 stand-in (AWS S3, where the app uploads chat videos) listens beside it on "1" and the
// server's port (1337 -> 11337), so that runs on other ports do not share it.
const s3Port = Number(process.env.KONNECT_S3_PORT || `1${port}`);
const host = '127.0.0.1';
const mount = '/parse';

// Folder for everything the server writes at run time: uploaded files and the recorded
// SMS, mail and push logs (JSON lines) that tests read.
const dataDir = process.env.KONNECT_SERVER_DATA || path.join(__dirname, '.data');

module.exports = {
  host,
  port,
  mount,
  dataDir,
  serverURL: `http://${host}:${port}${mount}`,
  // S3 stand-in (s3rver from npm): the app's AWSUtils.S3_ENDPOINT (system property
  // konnect.s3Endpoint); objects are kept in <data>/s3. Its keys are s3rver's own (S3RVER/S3RVER).
  s3: {
    port: s3Port,
    endpoint: `http://${host}:${s3Port}`,
    directory: path.join(dataDir, 's3'),
    // the buckets ConversationModel (chat videos) and FeedSyncUtils (feed videos and documents) upload to
    buckets: ['example-media-bucket', 'kidsconnect'],
  },
  // Equals the app's string resource parse_app_id.
  appId: 'konnect-c1-local',
  // Used by tests and cloud code only; the app has no master key.
  masterKey: process.env.KONNECT_MASTER_KEY || 'konnect-c1-local-master',
  appName: 'Konnect',
  databaseURI: process.env.KONNECT_DATABASE_URI ||
    `postgres://postgres@127.0.0.1:5432/${process.env.KONNECT_DB || 'konnect_c1'}`,
  logs: {
    sms: path.join(dataDir, 'sms.log'),
    mail: path.join(dataDir, 'mail.log'),
    push: path.join(dataDir, 'push.log'),
  },
};
