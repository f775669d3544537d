// Local back end of the app: parse-server on PostgreSQL/PostGIS, listening on loopback only.
// Started by start.sh (which also prepares the database); every setting can be overridden by
// the environment variable named next to it.
const path = require('path');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

// The files adapter writes to ./files relative to the working directory: keep it in server/.
process.chdir(__dirname);
// start.sh checks this pid to tell whether the server is already running.
require('fs').writeFileSync(path.join(__dirname, 'parse.pid'), `${process.pid}\n`);

const host = process.env.PARSE_HOST || '127.0.0.1';
const port = Number(process.env.PARSE_PORT || 1337);
const mountPath = '/parse';
const serverURL = `http://127.0.0.1:${port}${mountPath}`;

const options = {
  appId: process.env.PARSE_APP_ID || 'dealndiscount',
  clientKey: process.env.PARSE_CLIENT_KEY || 'dealndiscount-client',
  // Same value, so that REST tools sending X-Parse-REST-API-Key are accepted too (a request
  // needs one matching key; the Android SDK sends X-Parse-Client-Key).
  restAPIKey: process.env.PARSE_CLIENT_KEY || 'dealndiscount-client',
  masterKey: process.env.PARSE_MASTER_KEY || 'dealndiscount-master',
  // Required since parse-server 6; only usable from loopback (default maintenanceKeyIps).
  maintenanceKey: process.env.PARSE_MAINTENANCE_KEY || 'dealndiscount-maintenance',
  databaseURI:
    process.env.DATABASE_URI ||
    'postgres://dealndiscount:dealndiscount@127.0.0.1:5432/dealndiscount',
  // The app creates its Store and Deal objects as a client (no master key).
  allowClientClassCreation: true,
  masterKeyIps: ['127.0.0.1', '::1'],
  // Users are readable by any client (GuestUser copies them all as a guest), but only their
  // user name and type: the e-mail and personal fields are served to the user alone.
  // PARSE_ENFORCE_PRIVATE_USERS=true makes new users private.
  enforcePrivateUsers: process.env.PARSE_ENFORCE_PRIVATE_USERS === 'true',
  protectedFields: {
    _User: {
      '*': ['email', 'Name', 'Phone', 'Address', 'Area', 'City', 'State', 'Country', 'Pincode',
        'DealRangeKM', 'ProfilePic'],
    },
  },
  serverURL,
  // File URLs handed to clients (Deal "DealImage", _User "ProfilePic") are built from this;
  // set PARSE_PUBLIC_SERVER_URL when the client reaches the server under another address
  // (e.g. http://10.0.2.2:1337/parse from an Android emulator).
  publicServerURL: process.env.PARSE_PUBLIC_SERVER_URL || serverURL,
  // The default files adapter (GridFS) needs MongoDB: store files on disk instead (server/files).
  filesAdapter: new FSFilesAdapter(),
  logsFolder: path.join(__dirname, 'logs'),
  host,
  port,
  mountPath,
};

ParseServer.startApp(options)
  .then(() => {
    console.log(`parse-server listening on http://${host}:${port}${mountPath}`);
  })
  .catch(err => {
    console.error('parse-server failed to start:', err);
    process.exit(1);
  });
