/*
 * Stand-in for AWS S3 (where the app uploads chat videos, util/AWSUtils): s3rver from npm, with
 * the one thing it lacks for the app's AWS SDK: bodies the SDK sends in "aws-chunked" encoding
 * (each chunk prefixed by its size and signature, x-amz-content-sha256
 * STREAMING-AWS4-HMAC-SHA256-PAYLOAD), which s3rver would store as they come. They are decoded
 * here before s3rver sees them. Chunk signatures are not checked (nor, for such requests, the
 * header signature, whose signed content-length changes with the decoding).
 */
const { Transform } = require('stream');
const S3rver = require('s3rver');

const STREAMING = 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD';

/** Strips the chunk framing "<hex size>;chunk-signature=<sig>\r\n<data>\r\n", ending at size 0. */
function awsChunkedDecoder() {
  let buffer = Buffer.alloc(0);
  let dataLeft = 0;
  let crlfLeft = 0;
  let done = false;
  return new Transform({
    transform(chunk, encoding, callback) {
      buffer = Buffer.concat([buffer, chunk]);
      while (!done && buffer.length > 0) {
        if (dataLeft > 0) {
          const n = Math.min(dataLeft, buffer.length);
          this.push(buffer.subarray(0, n));
          buffer = buffer.subarray(n);
          dataLeft -= n;
          crlfLeft = dataLeft === 0 ? 2 : 0;
        } else if (crlfLeft > 0) {
          const n = Math.min(crlfLeft, buffer.length);
          buffer = buffer.subarray(n);
          crlfLeft -= n;
        } else {
          const eol = buffer.indexOf('\r\n');
          if (eol < 0) {
            break;
          }
          const size = parseInt(buffer.subarray(0, eol).toString().split(';')[0], 16);
          buffer = buffer.subarray(eol + 2);
          done = size === 0;
          dataLeft = size;
        }
      }
      callback();
    },
  });
}

/** Starts s3rver on host:port with the buckets made; resolves when it listens. */
function startS3({ host, port, directory, buckets }) {
  const server = new S3rver({
    address: host,
    port,
    directory,
    silent: true,
    allowMismatchedSignatures: true,
    configureBuckets: buckets.map(name => ({ name })),
  });
  // first in the chain, before s3rver's own middleware reads the request
  server.middleware.unshift(async (ctx, next) => {
    if (ctx.get('x-amz-content-sha256') === STREAMING) {
      const headers = ctx.req.headers;
      headers['content-length'] = headers['x-amz-decoded-content-length'];
      const encoding = (headers['content-encoding'] || '').split(',').map(s => s.trim())
        .filter(s => s && s !== 'aws-chunked');
      if (encoding.length > 0) {
        headers['content-encoding'] = encoding.join(',');
      } else {
        delete headers['content-encoding'];
      }
      ctx.req = ctx.req.pipe(awsChunkedDecoder());
    }
    return next();
  });
  return server.run();
}

module.exports = { startS3 };
