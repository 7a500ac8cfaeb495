/*
 * Stand-in for the app's Parse backend: runs parse-server (from npm) on 127.0.0.1 with the app's
 * cloud code (cloud/main.js) and stand-in adapters for push, mail and sign-in providers, and beside
 * it s3rver (from npm) standing in for AWS S3.
 * Started in the background by start.sh; settings are in config.js.
 */
const fs = require('fs');
const path = require('path');
const config = require('./config');

// The file-system files adapter and the server's own logs write below the working directory
// (the logs from the moment parse-server is loaded), so both land in the data folder.
fs.mkdirSync(config.dataDir, { recursive: true });
process.chdir(config.dataDir);

const { ParseServer } = require('parse-server');
const mailRecorder = require('./adapters/mail-recorder');
const pushRecorder = require('./adapters/push-recorder');
const authStandin = require('./adapters/auth-standin');
const S3rver = require('s3rver');

ParseServer.startApp({
  appId: config.appId,
  masterKey: config.masterKey,
  masterKeyIps: ['127.0.0.1', '::1'],
  appName: config.appName,
  databaseURI: config.databaseURI,
  host: config.host,
  port: config.port,
  mountPath: config.mount,
  serverURL: config.serverURL,
  publicServerURL: config.serverURL,
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  allowClientClassCreation: true,
  // Functions that answer a ParseObject send it whole, so the app's casts to ParseObject hold.
  encodeParseObjectInCloudFunction: true,
  // The app reads emailVerified after login itself, so unverified users may log in.
  verifyUserEmails: true,
  preventLoginWithUnverifiedEmail: false,
  emailAdapter: mailRecorder({ file: config.logs.mail }),
  push: { adapter: pushRecorder({ file: config.logs.push }) },
  filesAdapter: { module: '@parse/fs-files-adapter' },
  auth: {
    facebook: { module: authStandin },
    google: { module: authStandin },
    accountkit: { module: authStandin },
  },
  logLevel: 'warn',
}).then(() => new S3rver({
  address: config.host,
  port: config.s3.port,
  directory: config.s3.directory,
  silent: true,
  configureBuckets: config.s3.buckets.map(name => ({ name })),
}).run()).then(() => {
  console.log(`parse-server listening on ${config.serverURL}, S3 stand-in on ${config.s3.endpoint}`);
}).catch(err => {
  console.error(err);
  process.exit(1);
});
