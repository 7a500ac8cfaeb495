/*
 * Stand-in for the app's cloud code (its server side is not in the repository): the web sections of
 * a school's or franchise's website (activities/website), through getResponse / postResponse
 * (dispatch.js).
 *
 * Stored as `WebSection` {ownerType (school | franchise), ownerId, name, title, description, imageUri,
 * order, propertyMetaList: [WebSectionPropertyMeta], sectionObject: {<property name>: value}}. A
 * property's `path` is "/<name>"; a complex object or a list of complex objects carries the metas of its
 * own properties in `propertyMetaList` (of the meta, or of its `listObjectMeta`), whose paths continue
 * the parent's ("/events[idxKey=17]/title"). The section slot of an address holds the section's name (from
 * the dashboard) or its objectId (the `webSectionId` answered).
 *
 * Property paths: "/" separated steps, each a name with an optional index: "[<i>]" (position; "-1" adds),
 * "[idxKey=<k>]" (the item whose idxKey is k; a new key, or "-1", adds an item with that key).
 *
 *   get  website/<type>/<id>/dashboard/get                     WebDashboardResponse
 *   get  website/<type>/<id>/websection/<section>/get          WebSectionResponseSchema of the section
 *   get  website/<type>/<id>/websection/<section>/path/get?propertyPath=&propertyId=
 *                                                              WebSectionResponseSchema of one property
 *   post website/<type>/<id>/websection/<section>/path/update  propertyPath, propertyId, propertyValue
 *   post website/<type>/<id>/websection/<section>/path/delete  propertyPath, propertyId
 * Admins of the school or franchise change sections; anyone signed in reads them.
 *
 * An image group is stored as {type: "ImageGroup", feedId}: its images are the items of a `Feed` (the feeds'
 * class, as cloud/feeds.js stores it: itemsList [{itemUri, thumbnailUri, caption, w, h, o, state}], installationId,
 * state pending | final, path), made from the posted feedJson, so that the poster's device uploads the pending
 * ones in the background (pendingFeeds / feedItem); reads answer the feed's items as its imageList.
 */
const dispatch = require('./dispatch');
const { CLASS_OF_TYPE, MASTER } = require('./model');

async function isAdmin(user, type, id) {
  if (!user) {
    throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
  }
  const admin = await new Parse.Query('Membership').equalTo('userId', user.id).equalTo('entityType', type)
    .equalTo('entityId', id).equalTo('role', 'admin').first(MASTER);
  return !!admin;
}

async function getSection(type, id, slot) {
  const byOwner = () => new Parse.Query('WebSection').equalTo('ownerType', type).equalTo('ownerId', id);
  const section = await Parse.Query.or(byOwner().equalTo('name', slot), byOwner().equalTo('objectId', slot))
    .first(MASTER);
  if (!section) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no such web section');
  }
  return section;
}

/** The ids of the owner the app reads (file names of uploaded images). */
async function ownerIds(type, id) {
  if (type === 'franchise') {
    return { franchiseId: id };
  }
  const owner = await new Parse.Query(CLASS_OF_TYPE[type]).get(id, MASTER).catch(() => null);
  return { schoolId: id, franchiseId: owner ? owner.get('franchiseId') : undefined };
}

/** "/events[idxKey=17]/title" -> [{name: "events", index: {idxKey: "17"}}, {name: "title"}] */
function parsePath(path) {
  return path.split('/').filter(s => s.length > 0).map(step => {
    const m = /^([^[]+)(?:\[(.*)\])?$/.exec(step);
    const index = m[2] === undefined ? null
      : m[2].startsWith('idxKey=') ? { idxKey: m[2].slice('idxKey='.length) } : { position: Number(m[2]) };
    return { name: m[1], index };
  });
}

function findItem(list, index) {
  if (index.idxKey !== undefined) {
    return list.findIndex(item => item && String(item.idxKey) === index.idxKey);
  }
  return index.position >= 0 && index.position < list.length ? index.position : -1;
}

/**
 * Walks a path through the metas and the value: answers the target's meta (a list item's is its list's
 * listObjectMeta, titled as the list), its value, and its container and key for writing.
 */
function resolve(section, path) {
  let metas = section.get('propertyMetaList') || [];
  const root = JSON.parse(JSON.stringify(section.get('sectionObject') || {}));
  let holder = { root };
  let key = 'root';
  let meta = null;
  for (const step of parsePath(path)) {
    meta = metas.find(m => m.name === step.name);
    if (!meta) {
      throw new Parse.Error(Parse.Error.INVALID_QUERY, `no property ${step.name}`);
    }
    const object = holder[key] || (holder[key] = {});
    holder = object;
    key = step.name;
    if (step.index) {
      const list = holder[key] || (holder[key] = []);
      holder = list;
      key = findItem(list, step.index);
      if (key < 0) {
        key = { add: step.index };
      }
      meta = Object.assign({}, meta.listObjectMeta || { type: meta.listObjectType }, { title: meta.title });
    }
    metas = meta.propertyMetaList || [];
  }
  const value = typeof key === 'object' ? undefined : holder[key];
  return { root, meta, value, holder, key };
}

/** The metas of a complex object's properties, with paths below the object's path. */
function childMetas(meta, path) {
  return (meta.propertyMetaList || []).map(m => Object.assign({}, m, { path: `${path}/${m.name}` }));
}

function topMetas(section) {
  return (section.get('propertyMetaList') || []).map(m => Object.assign({}, m, { path: `/${m.name}` }));
}

/** An ImageGroup's images, read from its feed's items. */
async function withImages(value) {
  if (value === null || typeof value !== 'object') {
    return value;
  }
  if (Array.isArray(value)) {
    return Promise.all(value.map(withImages));
  }
  if (value.type === 'ImageGroup') {
    const feed = value.feedId ? await new Parse.Query('Feed').get(value.feedId, MASTER).catch(() => null) : null;
    const items = feed ? feed.get('itemsList') || [] : [];
    return Object.assign({}, value, {
      imageList: items.map(i => ({ imageUri: i.itemUri, thumbnailUri: i.thumbnailUri, caption: i.caption,
        w: i.w, h: i.h, o: i.o, state: i.state })),
    });
  }
  const out = {};
  for (const key of Object.keys(value)) {
    out[key] = await withImages(value[key]);
  }
  return out;
}

/** Stores the images of a posted ImageGroup as the items of its feed (a new one the first time). */
async function saveImageGroup(group, user) {
  const data = JSON.parse(group.feedJson);
  const images = (data.imageList || []).map(i => (typeof i === 'string' ? JSON.parse(i) : i));
  const feed = group.feedId ? await new Parse.Query('Feed').get(group.feedId, MASTER)
    : new Parse.Object('Feed');
  const fields = {
    senderId: user.id,
    senderName: data.senderName,
    senderIconId: data.senderIconId,
    ctxType: data.ctxType,
    ctxId: data.ctxId,
    ownerType: data.ownerType,
    ownerId: data.ownerId,
    message: data.message,
    state: data.state,
    feedType: 'image',
    installationId: data.installationId,
    channels: data.channels || [],
    itemsList: images.map(i => ({ itemUri: i.imageUri, thumbnailUri: i.thumbnailUri, caption: i.caption,
      w: i.w, h: i.h, o: i.o, state: i.state })),
  };
  Object.keys(fields).filter(k => fields[k] !== undefined).forEach(k => feed.set(k, fields[k]));
  await feed.save(null, MASTER);
  if (!feed.get('path')) {
    feed.set('path', `feed/${feed.id}`);
    await feed.save(null, MASTER);
  }
  return { type: 'ImageGroup', feedId: feed.id };
}

dispatch.get('website/:type/:id/dashboard/get', async ({ params }) => {
  const sections = await new Parse.Query('WebSection').equalTo('ownerType', params.type)
    .equalTo('ownerId', params.id).ascending('order').limit(1000).find(MASTER);
  return {
    webSectionMetaList: sections.map(s => ({
      type: 'section',
      name: s.get('name'),
      title: s.get('title'),
      description: s.get('description'),
      imageUri: s.get('imageUri'),
    })),
  };
});

dispatch.get('website/:type/:id/websection/:section/get', async ({ params }) => {
  const section = await getSection(params.type, params.id, params.section);
  return Object.assign(await ownerIds(params.type, params.id), {
    webSectionId: section.id,
    title: section.get('title'),
    sectionMeta: { name: section.get('name'), title: section.get('title'), description: section.get('description') },
    propertyMetaList: topMetas(section),
    sectionObject: await withImages(section.get('sectionObject') || {}),
  });
});

dispatch.get('website/:type/:id/websection/:section/path/get', async ({ params, query }) => {
  const section = await getSection(params.type, params.id, params.section);
  const path = query.propertyPath;
  const target = resolve(section, path);
  const value = await withImages(target.value);
  return Object.assign(await ownerIds(params.type, params.id), {
    webSectionId: section.id,
    title: section.get('title'),
    // The editor finds its fields by the propertyId it was opened with.
    sectionMeta: Object.assign({}, target.meta, { name: query.propertyId, path, propertyMetaList: undefined }),
    sectionValue: typeof value === 'string' ? value : undefined,
    sectionObject: value !== null && typeof value === 'object' && !Array.isArray(value) ? value : undefined,
    propertyMetaList: childMetas(target.meta, path),
  });
});

async function changeSection({ params, body, user }, change) {
  if (!(await isAdmin(user, params.type, params.id))) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'only an admin changes the website');
  }
  const section = await getSection(params.type, params.id, params.section);
  const target = resolve(section, body.propertyPath);
  await change(target);
  section.set('sectionObject', target.root);
  await section.save(null, MASTER);
  return true;
}

dispatch.post('website/:type/:id/websection/:section/path/update', request => changeSection(request, async target => {
  const posted = request.body.propertyValue;
  let value = posted;
  if (target.meta.type !== 'text' && typeof posted === 'string') {
    value = JSON.parse(posted);
  }
  if (target.meta.type === 'ImageGroup') {
    value = await saveImageGroup(value, request.user);
  }
  if (typeof target.key === 'object') {
    const add = target.key.add;
    if (add.idxKey !== undefined) {
      value.idxKey = add.idxKey === '-1' ? String(Date.now()) : add.idxKey;
    }
    target.holder.push(value);
  } else if (value !== null && typeof value === 'object' && !Array.isArray(value)
      && target.value !== null && typeof target.value === 'object') {
    target.holder[target.key] = Object.assign({}, target.value, value);
  } else {
    target.holder[target.key] = value;
  }
}));

dispatch.post('website/:type/:id/websection/:section/path/delete', request => changeSection(request, target => {
  if (typeof target.key === 'object') {
    return;
  }
  if (Array.isArray(target.holder)) {
    target.holder.splice(target.key, 1);
  } else {
    delete target.holder[target.key];
  }
}));
