/*
 * Stand-in for outside delivery services (SMS gateway, mail server, push network): nothing can be
 * sent from here, so each message is appended as one JSON line to a log file under the server's
 * data folder, where tests read it.
 */
const fs = require('fs');
const path = require('path');

/** Appends entry, stamped with the current time, as one JSON line to file. */
function record(file, entry) {
  fs.mkdirSync(path.dirname(file), { recursive: true });
  const line = JSON.stringify(Object.assign({ time: new Date().toISOString() }, entry));
  fs.appendFileSync(file, line + '\n');
}

module.exports = { record };
