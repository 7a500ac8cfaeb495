/*
 * Stand-in for the push network (parse-server push adapter): each push that Parse Server hands
 * over is recorded in the push log (channels, data, the installations it reached) instead of
 * being delivered. The app side receives pushes through its own Parse push receiver, which tests
 * drive directly.
 */
const { record } = require('./recorder');

module.exports = function pushRecorder(options) {
  const file = options.file;
  return {
    getValidPushTypes() {
      return ['android', 'ios'];
    },
    send(body, installations) {
      const data = body.data || {};
      record(file, {
        channels: data.channels || [],
        data,
        installations: installations.map(i => i.objectId),
      });
      return Promise.resolve(installations.map(i => ({
        device: { deviceType: i.deviceType, deviceToken: i.deviceToken },
        transmitted: true,
      })));
    },
  };
};
