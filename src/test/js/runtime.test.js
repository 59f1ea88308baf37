// Runs the hook module's page-side runtime (src/main/resources/.../hook/web/runtime.js) on a small
// jsdom page, with snapshots shaped as WebRuntime.script writes them.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const { JSDOM } = require('jsdom');

const source = fs.readFileSync(
    path.join(__dirname, '../../main/resources/com/torvalia/gtext/hook/web/runtime.js'), 'utf8');

function inject(window, version, active, rules) {
    const snapshot = JSON.stringify({ version, active, rules });
    window.eval(source.split('/*__GTEXT_SNAPSHOT__*/null').join(snapshot));
}

const rule = (id, original, replacement, extra = {}) =>
    ({ id: String(id), original, replacement, isRegex: false, ignoreCase: false, style: '', source: 'global', ...extra });

const settle = () => new Promise((resolve) => setTimeout(resolve, 0));

function page() {
    return new JSDOM(`<html><head><title>Hello title</title></head><body>
        <p id="p">Hello world</p>
        <input id="i" value="Hello" placeholder="Hello there">
        <textarea id="t">Hello</textarea>
        <div id="e" contenteditable="true">Hello</div>
        <div id="host"></div>
    </body></html>`, { runScripts: 'outside-only' }).window;
}

test('replaces text, attributes, title and open shadow roots but leaves inputs and editable regions alone', () => {
    const window = page();
    const doc = window.document;
    const shadow = doc.getElementById('host').attachShadow({ mode: 'open' });
    shadow.innerHTML = '<span>Hello shadow</span>';
    inject(window, '1:1', true, [rule(1, 'Hello', '你好')]);

    assert.strictEqual(doc.getElementById('p').textContent, '你好 world');
    assert.strictEqual(doc.getElementById('i').getAttribute('placeholder'), '你好 there');
    assert.strictEqual(doc.title, '你好 title');
    assert.strictEqual(shadow.querySelector('span').textContent, '你好 shadow');
    assert.strictEqual(doc.getElementById('i').value, 'Hello');
    assert.strictEqual(doc.getElementById('t').value, 'Hello');
    assert.strictEqual(doc.getElementById('e').textContent, 'Hello');
});

test('recomputes from the original on a new snapshot and restores it when inactive', () => {
    const window = page();
    const p = window.document.getElementById('p');
    inject(window, '1:1', true, [rule(1, 'Hello', '你好')]);
    inject(window, '1:2', true, [rule(2, 'Hello', 'Hi')]);
    assert.strictEqual(p.textContent, 'Hi world');

    inject(window, '1:3', false, [rule(2, 'Hello', 'Hi')]);
    assert.strictEqual(p.textContent, 'Hello world');
    assert.strictEqual(window.document.getElementById('i').getAttribute('placeholder'), 'Hello there');
});

test('processes nodes the page adds later and keeps a value the page wrote itself', async () => {
    const window = page();
    const doc = window.document;
    inject(window, '1:1', true, [rule(1, 'Hello', '你好')]);
    const added = doc.createElement('b');
    added.textContent = 'Hello again';
    doc.body.appendChild(added);
    doc.getElementById('p').firstChild.nodeValue = 'Page text';
    await settle();
    assert.strictEqual(added.textContent, '你好 again');

    inject(window, '1:2', false, []);
    assert.strictEqual(doc.getElementById('p').textContent, 'Page text');
    assert.strictEqual(added.textContent, 'Hello again');
});

test('matches as the engine does: first rule wins, no overlap, groups, ignore case, normalised retry', () => {
    const window = page();
    const p = window.document.getElementById('p');
    p.textContent = 'abc ABC 12分钟前';
    inject(window, '1:1', true, [
        rule(1, 'abc', 'X', { ignoreCase: true }),
        rule(2, 'bc', 'never'),
        rule(3, '(\\d+)分钟前', '$1 min ago$2', { isRegex: true }),
    ]);
    assert.strictEqual(p.textContent, 'X X 12 min ago');

    p.textContent = 'Ｈｅｌｌｏ';
    inject(window, '1:2', true, [rule(1, 'Hello', 'Hi')]);
    assert.strictEqual(p.textContent, 'Hi');
});
