// Seeds what no screen of the app creates: Category and ThemeColor rows and one user of each
// type, and declares the schemas of the classes the app reads (Store, Deal, Category,
// ThemeColor, _User). Idempotent: rows are looked up by their key field first and only created
// or corrected when needed. Uses the REST API with the master key, on loopback only.
//   node seed.js            (start.sh runs it after /parse/health answers OK)
const BASE = process.env.PARSE_URL || 'http://127.0.0.1:1337/parse';
const APP_ID = process.env.PARSE_APP_ID || 'dealndiscount';
const MASTER_KEY = process.env.PARSE_MASTER_KEY || 'dealndiscount-master';

// Field names and types as GuestUser.insertDateIntoDb, Login, Profile, CreateStoreFragment,
// CreateDealFragment and UpdateDeal read and write them.
const SCHEMAS = {
  Store: {
    StoreName: 'String',
    Address: 'String',
    PhoneNo: 'String',
    StoreEmailID: 'String',
    Location: 'GeoPoint',
    UserID: 'String',
  },
  Deal: {
    Category: 'String',
    DateOfDeal: 'String',
    DateOfDeal1: 'Date',
    DealTitle: 'String',
    Description: 'String',
    DealStore: 'String',
    DealStoreName: 'String',
    UserID: 'String',
    DealTemplate: 'String',
    DealImage: 'File',
  },
  Category: {
    CategoryType: 'String',
    Order: 'Number',
  },
  ThemeColor: {
    ThemeColor: 'String',
  },
  _User: {
    usertype: 'String',
    Name: 'String',
    Phone: 'String',
    Address: 'String',
    Area: 'String',
    City: 'String',
    State: 'String',
    Country: 'String',
    Pincode: 'String',
    DealRangeKM: 'String',
    ProfilePic: 'File',
  },
};

const CATEGORIES = [
  { CategoryType: 'Food', Order: 1 },
  { CategoryType: 'Fashion', Order: 2 },
  { CategoryType: 'Electronics', Order: 3 },
  { CategoryType: 'Travel', Order: 4 },
];

// The deal list colours Red, Blue and Orange by name; any other name (Sky Blue) gets the
// default colour.
const THEME_COLORS = ['Red', 'Blue', 'Orange', 'Sky Blue'];

const USERS = [
  { username: 'merchant', password: 'merchant123', email: 'merchant@example.com', usertype: 'Merchant' },
  { username: 'consumer', password: 'consumer123', email: 'consumer@example.com', usertype: 'Consumer' },
];

async function api(method, path, body) {
  const res = await fetch(BASE + path, {
    method,
    headers: {
      'X-Parse-Application-Id': APP_ID,
      'X-Parse-Master-Key': MASTER_KEY,
      'Content-Type': 'application/json',
    },
    body: body === undefined ? undefined : JSON.stringify(body),
  });
  const text = await res.text();
  let json;
  try {
    json = text ? JSON.parse(text) : {};
  } catch {
    json = { raw: text };
  }
  if (!res.ok) {
    const err = new Error(`${method} ${path} -> HTTP ${res.status}: ${text}`);
    err.status = res.status;
    err.body = json;
    throw err;
  }
  return json;
}

function find(className, where) {
  const path = className === '_User' ? '/users' : `/classes/${className}`;
  return api('GET', `${path}?where=${encodeURIComponent(JSON.stringify(where))}&limit=1000`).then(
    r => r.results
  );
}

async function ensureSchema(allSchemas, className, fields) {
  const existing = allSchemas.find(s => s.className === className);
  if (!existing) {
    const body = { className, fields: {} };
    for (const [name, type] of Object.entries(fields)) body.fields[name] = { type };
    await api('POST', `/schemas/${className}`, body);
    console.log(`schema ${className}: created`);
    return;
  }
  const missing = {};
  for (const [name, type] of Object.entries(fields)) {
    const have = existing.fields[name];
    if (!have) missing[name] = { type };
    else if (have.type !== type) {
      console.warn(`schema ${className}.${name}: is ${have.type}, expected ${type} (left as is)`);
    }
  }
  if (Object.keys(missing).length) {
    await api('PUT', `/schemas/${className}`, { className, fields: missing });
    console.log(`schema ${className}: added ${Object.keys(missing).join(', ')}`);
  } else {
    console.log(`schema ${className}: ok`);
  }
}

// Makes sure exactly the rows in `rows` exist, looked up by `key`; corrects other fields.
async function ensureRows(className, key, rows) {
  for (const row of rows) {
    const found = await find(className, { [key]: row[key] });
    if (found.length === 0) {
      await api('POST', `/classes/${className}`, row);
      console.log(`${className} "${row[key]}": created`);
      continue;
    }
    if (found.length > 1) {
      console.warn(`${className} "${row[key]}": ${found.length} rows (left as they are)`);
    }
    const changes = {};
    for (const [k, v] of Object.entries(row)) if (found[0][k] !== v) changes[k] = v;
    if (Object.keys(changes).length) {
      await api('PUT', `/classes/${className}/${found[0].objectId}`, changes);
      console.log(`${className} "${row[key]}": updated ${Object.keys(changes).join(', ')}`);
    } else {
      console.log(`${className} "${row[key]}": ok`);
    }
  }
}

// Each seeded user is readable by any client (public read in its ACL), as GuestUser's copy of
// the users needs, and writable by itself.
async function ensureUser(user) {
  let found = await find('_User', { username: user.username });
  if (found.length === 0) {
    await api('POST', '/users', user);
    console.log(`user "${user.username}": created`);
    found = await find('_User', { username: user.username });
  }
  const changes = {};
  if (found[0].email !== user.email) changes.email = user.email;
  if (found[0].usertype !== user.usertype) changes.usertype = user.usertype;
  const acl = found[0].ACL || {};
  if (!(acl['*'] && acl['*'].read)) {
    changes.ACL = { ...acl, '*': { read: true }, [found[0].objectId]: { read: true, write: true } };
  }
  if (Object.keys(changes).length) {
    await api('PUT', `/users/${found[0].objectId}`, changes);
    console.log(`user "${user.username}": updated ${Object.keys(changes).join(', ')}`);
  } else {
    console.log(`user "${user.username}": ok (password left as it is)`);
  }
}

async function main() {
  const { results: allSchemas } = await api('GET', '/schemas');
  for (const [className, fields] of Object.entries(SCHEMAS)) {
    await ensureSchema(allSchemas, className, fields);
  }
  await ensureRows('Category', 'CategoryType', CATEGORIES);
  await ensureRows(
    'ThemeColor',
    'ThemeColor',
    THEME_COLORS.map(name => ({ ThemeColor: name }))
  );
  for (const user of USERS) await ensureUser(user);
  console.log('seed: done');
}

main().catch(err => {
  console.error('seed failed:', err.message);
  process.exit(1);
});
