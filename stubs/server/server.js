// Stand-in for the meeting's signaling server: a socket.io v4 server that speaks the protocol the SDK's
// SocketTransport and RoomClient use (requests with acks, notifications, newConsumer, remote requests,
// statsData, close). It keeps rooms, peers, producers and pub/sub topics in memory; there is no media.
// Start: SIGNALING_PORT=<port> node stubs/server/server.js (binds 127.0.0.1, prints "listening <port>"; port 0
// takes a free one). SIGNALING_LOGS_ENDPOINT / SIGNALING_TELEMETRY_ENDPOINT, when set, go out in the join answer.
'use strict';
const http = require('http');
const crypto = require('crypto');
const { Server } = require('socket.io');

const port = Number(process.env.SIGNALING_PORT || 3000);
const rooms = new Map();
const RECEIVING = new Set(['SEND_AND_RECV', 'RECV_ONLY', 'CONFERENCE']);
const newId = () => crypto.randomUUID();
// The codecs a router offers; the client's send transport takes each producer's codec from here.
const ROUTER_CAPABILITIES = {
  codecs: [
    { kind: 'audio', mimeType: 'audio/opus', preferredPayloadType: 100, clockRate: 48000, channels: 2, parameters: {} },
    { kind: 'video', mimeType: 'video/VP8', preferredPayloadType: 101, clockRate: 90000, parameters: {} },
  ],
  headerExtensions: [],
};

class RequestError extends Error {
  constructor(code, message) { super(message); this.code = code; }
}

function getRoom(id) {
  if (!rooms.has(id)) rooms.set(id, { id, peers: new Map(), topics: new Map() });
  return rooms.get(id);
}

function topicOf(room, name) {
  if (!room.topics.has(name)) room.topics.set(name, { messages: [], subscribers: new Set() });
  return room.topics.get(name);
}

const peerInfo = (p) => ({ id: p.id, displayName: p.displayName, mode: p.mode, metaData: p.metaData });
const receives = (p) => RECEIVING.has(p.mode);
const notify = (p, method, data) => p.socket.emit('notification', { method, notification: true, data });
const others = (room, peer) => [...room.peers.values()].filter((p) => p !== peer);

function offerConsumer(consumerPeer, producerPeer, producer) {
  const consumer = { id: newId(), producerId: producer.id, peerId: producerPeer.id };
  consumerPeer.consumers.set(consumer.id, consumer);
  consumerPeer.socket.emit('newConsumer', {
    peerId: producerPeer.id, producerId: producer.id, id: consumer.id, kind: producer.kind,
    rtpParameters: producer.rtpParameters, appData: producer.appData, type: 'simple',
    producerPaused: producer.paused,
  }, () => {});
}

function offerExistingProducers(room, peer) {
  for (const other of others(room, peer)) {
    for (const producer of other.producers.values()) offerConsumer(peer, other, producer);
  }
}

function consumersOf(room, producerId) {
  const found = [];
  for (const p of room.peers.values()) {
    for (const c of p.consumers.values()) if (c.producerId === producerId) found.push([p, c]);
  }
  return found;
}

function closeProducer(room, peer, producerId) {
  if (!peer.producers.delete(producerId)) throw new RequestError(4004, `Producer ${producerId} not found`);
  for (const [p, c] of consumersOf(room, producerId)) {
    p.consumers.delete(c.id);
    notify(p, 'consumerClosed', { consumerId: c.id, peerId: peer.id });
  }
}

function removePeer(room, peer, reason) {
  if (room.peers.get(peer.id) !== peer) return;
  for (const producerId of [...peer.producers.keys()]) closeProducer(room, peer, producerId);
  for (const topic of room.topics.values()) topic.subscribers.delete(peer.id);
  peer.consumers.clear();
  room.peers.delete(peer.id);
  for (const p of room.peers.values()) notify(p, 'peerClosed', { peerId: peer.id, reason });
  if (room.peers.size === 0) rooms.delete(room.id);
}

function findPeer(room, id) {
  const target = room.peers.get(id);
  if (!target) throw new RequestError(4004, `Peer ${id} not found`);
  return target;
}

const handlers = {
  join(ctx, data) {
    const { peer } = ctx;
    const room = getRoom(ctx.roomId);
    const existing = room.peers.get(peer.id);
    if (existing && existing !== peer) removePeer(room, existing, 'UNKNOWN');
    peer.displayName = data.displayName || peer.displayName;
    peer.mode = data.mode || 'SEND_AND_RECV';
    peer.metaData = data.metaData || {};
    const peers = others(room, peer).map(peerInfo);
    room.peers.set(peer.id, peer);
    ctx.room = room;
    ctx.after = () => {
      if (receives(peer)) offerExistingProducers(room, peer);
      for (const p of others(room, peer)) notify(p, 'newPeer', peerInfo(peer));
    };
    const logs = process.env.SIGNALING_LOGS_ENDPOINT || '';
    const telemetry = process.env.SIGNALING_TELEMETRY_ENDPOINT || '';
    return {
      peers, routerRtpCapabilities: ROUTER_CAPABILITIES, logs: { enabled: logs !== '', endPoint: logs },
      telemetry: { enabled: telemetry !== '', pbEndPoint: telemetry },
    };
  },
  createWebRtcTransport(ctx, data) {
    const id = newId();
    ctx.peer.transports.set(id, { id, producing: !!data.producing, consuming: !!data.consuming });
    return { id, iceParameters: {}, iceCandidates: [], dtlsParameters: {} };
  },
  connectWebRtcTransport(ctx, data) {
    if (!ctx.peer.transports.has(data.transportId)) throw new RequestError(4004, `Transport ${data.transportId} not found`);
    return {};
  },
  produce(ctx, data) {
    const { peer, room } = ctx;
    if (!peer.transports.has(data.transportId)) throw new RequestError(4004, `Transport ${data.transportId} not found`);
    const producer = { id: newId(), kind: data.kind, rtpParameters: data.rtpParameters || {}, appData: data.appData || {}, paused: false };
    peer.producers.set(producer.id, producer);
    ctx.after = () => {
      for (const p of others(room, peer)) if (receives(p)) offerConsumer(p, peer, producer);
    };
    return { id: producer.id };
  },
  closeProducer(ctx, data) {
    closeProducer(ctx.room, ctx.peer, data.producerId);
    return {};
  },
  pauseProducer(ctx, data) { return setPaused(ctx, data.producerId, true); },
  resumeProducer(ctx, data) { return setPaused(ctx, data.producerId, false); },
  changeMode(ctx, data) {
    const { peer, room } = ctx;
    const received = receives(peer);
    peer.mode = data.mode;
    for (const p of room.peers.values()) notify(p, 'peerModeChanged', { peerId: peer.id, mode: peer.mode });
    if (!received && receives(peer)) offerExistingProducers(room, peer);
    if (received && !receives(peer)) {
      for (const c of peer.consumers.values()) notify(peer, 'consumerClosed', { consumerId: c.id, peerId: c.peerId });
      peer.consumers.clear();
    }
    return {};
  },
  changeDisplayName(ctx, data) {
    ctx.peer.displayName = data.displayName;
    for (const p of others(ctx.room, ctx.peer)) {
      notify(p, 'peerDisplayNameChanged', { peerId: ctx.peer.id, displayName: data.displayName });
    }
    return {};
  },
  pubsubSubscribe(ctx, data) {
    const topic = topicOf(ctx.room, data.topic);
    topic.subscribers.add(ctx.peer.id);
    return { messages: topic.messages };
  },
  pubsubUnsubscribe(ctx, data) {
    topicOf(ctx.room, data.topic).subscribers.delete(ctx.peer.id);
    return {};
  },
  pubsubPublish(ctx, data) {
    const { peer, room } = ctx;
    const topic = topicOf(room, data.topic);
    const message = {
      id: newId(), topic: data.topic, message: data.message, payload: data.payload ?? {},
      senderId: peer.id, senderName: peer.displayName, timestamp: new Date().toISOString(),
    };
    if (data.persist) topic.messages.push(message);
    const only = Array.isArray(data.sendOnly) && data.sendOnly.length > 0 ? new Set(data.sendOnly) : null;
    for (const id of topic.subscribers) {
      const p = room.peers.get(id);
      if (p && (!only || only.has(id))) notify(p, 'pubsubMessage', message);
    }
    return {};
  },
  enableMic(ctx, data) { return remoteRequest(ctx, 'enableMic', data, { peerId: ctx.peer.id }); },
  enableWebcam(ctx, data) { return remoteRequest(ctx, 'enableWebcam', data, { peerId: ctx.peer.id }); },
  disableMic(ctx, data) { return remoteRequest(ctx, 'disableMic', data, {}); },
  disableWebcam(ctx, data) { return remoteRequest(ctx, 'disableWebcam', data, {}); },
  getPeerStats(ctx, data) {
    const target = findPeer(ctx.room, data.peerId);
    return new Promise((resolve, reject) => {
      target.socket.timeout(10000).emit('statsData', {}, (err, stats) => {
        if (err) reject(new RequestError(4080, `No stats from ${data.peerId}`));
        else resolve({ stats: stats ?? {} });
      });
    });
  },
  activeSpeaker(ctx) {
    for (const p of ctx.room.peers.values()) notify(p, 'activeSpeaker', { peerId: ctx.peer.id });
    return {};
  },
  endSession(ctx) {
    const { room } = ctx;
    ctx.after = () => {
      for (const p of room.peers.values()) p.socket.emit('close', { reason: 'SESSION_ENDED' });
      rooms.delete(room.id);
      room.peers.clear();
    };
    return {};
  },
  leave(ctx) {
    removePeer(ctx.room, ctx.peer, 'MANUAL_LEAVE_CALLED');
    ctx.room = null;
    return {};
  },
};

function setPaused({ peer, room }, producerId, paused) {
  const producer = peer.producers.get(producerId);
  if (!producer) throw new RequestError(4004, `Producer ${producerId} not found`);
  producer.paused = paused;
  for (const [p, c] of consumersOf(room, producerId)) {
    notify(p, paused ? 'consumerPaused' : 'consumerResumed', { consumerId: c.id });
  }
  return {};
}

function remoteRequest(ctx, event, data, payload) {
  findPeer(ctx.room, data.peerId).socket.emit(event, payload, () => {});
  return {};
}

const httpServer = http.createServer();
const io = new Server(httpServer, { path: '/socket.io', transports: ['websocket', 'polling'] });

// Every meeting has its own path, /<meetingId>/socket.io: the meeting id is taken off the path here.
for (const event of ['request', 'upgrade']) {
  httpServer.prependListener(event, (req) => {
    const match = /^\/([^/]+)(\/socket\.io\/.*)$/.exec(req.url);
    if (match) {
      req.meetingId = decodeURIComponent(match[1]);
      req.url = match[2];
    }
  });
}

io.on('connection', (socket) => {
  const query = socket.handshake.query;
  const ctx = {
    roomId: socket.request.meetingId || String(query.roomId || 'default'),
    room: null,
    peer: {
      id: String(query.peerId || socket.id), displayName: String(query.displayName || ''), mode: 'SEND_AND_RECV',
      metaData: {}, socket, transports: new Map(), producers: new Map(), consumers: new Map(),
    },
  };

  socket.on('request', async (request, ack) => {
    const reply = typeof ack === 'function' ? ack : () => {};
    const method = request && request.method;
    ctx.after = null;
    try {
      const handler = Object.prototype.hasOwnProperty.call(handlers, method) ? handlers[method] : null;
      if (!handler) throw new RequestError(4040, `Unknown method ${method}`);
      if (method !== 'join' && (!ctx.room || !rooms.has(ctx.room.id))) throw new RequestError(4001, 'Not joined');
      const pending = handler(ctx, (request && request.data) || {});
      const then = ctx.after;
      const result = await pending;
      reply({ data: { status: 'ok', ...result } });
      if (then) then();
    } catch (e) {
      reply({ data: { status: 'error', errorCode: e.code || 5000, message: e.message } });
    }
  });

  socket.on('disconnect', () => {
    if (ctx.room && rooms.has(ctx.room.id)) removePeer(ctx.room, ctx.peer, 'UNKNOWN');
  });

  socket.emit('connectionSuccess', { peerId: ctx.peer.id });
});

httpServer.listen(port, '127.0.0.1', () => console.log(`listening ${httpServer.address().port}`));
