/*
 * GText 网页运行时：WebRuntime 把配置快照写进文末的记号后，由模块在页面加载完成时注入 WebView。
 * 快照：{version, active, rules: [{id, original, replacement, isRegex, ignoreCase, style, source}]}。
 *
 * 替换文本节点、受支持属性（placeholder/title/aria-label/alt）、页面标题、同源 iframe 和开放
 * Shadow DOM，并监听 DOM 变化。每个节点记住原文：新快照从原文重新计算，未生效的快照还原原文；
 * 网页自己写入的新值优先。输入框的值、textarea 正文和可编辑区域不动。样式在网页上不生效。
 * 匹配规则与 ReplacementEngine 相同：按规则顺序先到先得、互不重叠，$1-$9，
 * {date}/{time}/{datetime}/{random}，单条替换文本封顶 500 字符，原文无命中时在归一文本上重试。
 */
(function (snapshot) {
    'use strict';
    if (!snapshot || typeof document === 'undefined') return;

    var ATTRS = ['placeholder', 'title', 'aria-label', 'alt'];
    var SKIPPED_TAGS = /^(SCRIPT|STYLE|NOSCRIPT|TEXTAREA|TEMPLATE)$/;
    var TOKEN = /\{(date|time|datetime)(?::([^}]{1,40}))?\}|\{random\}/g;

    // 同一页面多次注入共用一份状态；记录按节点弱引用保存。
    var state = window.__gtextRuntime || (window.__gtextRuntime = {
        records: new WeakMap(), seen: new WeakSet(), frames: new WeakSet(), roots: []
    });

    // ---- 匹配（与 ReplacementEngine 一致） ----

    function compile(rules) {
        var out = [];
        (rules || []).forEach(function (rule) {
            // 空原文会在同一位置无限命中，直接丢弃。
            if (!rule || !rule.original) return;
            var pattern = null;
            if (rule.isRegex) {
                try {
                    pattern = new RegExp(rule.original, rule.ignoreCase ? 'gi' : 'g');
                } catch (e) {
                    return; // 单条非法正则只跳过该条
                }
            }
            out.push({ rule: rule, pattern: pattern });
        });
        return out;
    }

    function sameChar(a, b) {
        if (a === b) return true;
        var upperA = a.toUpperCase(), upperB = b.toUpperCase();
        return upperA === upperB || upperA.toLowerCase() === upperB.toLowerCase();
    }

    function indexOf(source, part, from, ignoreCase) {
        if (!ignoreCase) return source.indexOf(part, from);
        for (var i = from; i <= source.length - part.length; i++) {
            var j = 0;
            while (j < part.length && sameChar(source[i + j], part[j])) j++;
            if (j === part.length) return i;
        }
        return -1;
    }

    function pad(value, width) {
        var text = String(value);
        while (text.length < width) text = '0' + text;
        return text;
    }

    // SimpleDateFormat 的常用字母；其他字母或未闭合的引号返回 null，记号原样保留。
    function formatDate(pattern, date) {
        var out = '';
        for (var i = 0; i < pattern.length;) {
            var c = pattern[i];
            if (c === "'") {
                var close = pattern.indexOf("'", i + 1);
                if (close < 0) return null;
                out += close === i + 1 ? "'" : pattern.slice(i + 1, close);
                i = close + 1;
                continue;
            }
            if (!/[A-Za-z]/.test(c)) {
                out += c;
                i++;
                continue;
            }
            var n = 1;
            while (pattern[i + n] === c) n++;
            switch (c) {
                case 'y': out += n === 2 ? pad(date.getFullYear() % 100, 2) : pad(date.getFullYear(), n); break;
                case 'M': out += pad(date.getMonth() + 1, n); break;
                case 'd': out += pad(date.getDate(), n); break;
                case 'H': out += pad(date.getHours(), n); break;
                case 'h': out += pad(date.getHours() % 12 || 12, n); break;
                case 'm': out += pad(date.getMinutes(), n); break;
                case 's': out += pad(date.getSeconds(), n); break;
                case 'S': out += pad(date.getMilliseconds(), n); break;
                default: return null;
            }
            i += n;
        }
        return out;
    }

    function expandGroups(template, match) {
        return template.replace(/\$([1-9])/g, function (all, digit) {
            var value = match[Number(digit)];
            return value == null ? '' : value;
        });
    }

    function expand(template, date) {
        return template.replace(TOKEN, function (all, kind, format) {
            if (all === '{random}') return String((Math.random() * 4294967296) | 0);
            var pattern = format !== undefined ? format
                : kind === 'date' ? 'yyyy-MM-dd' : kind === 'time' ? 'HH:mm' : 'yyyy-MM-dd HH:mm';
            var text = formatDate(pattern, date);
            return text === null ? all : text;
        });
    }

    // 封顶 500 字符；第 500 字符会拆开代理对时取 499。
    function limit(text) {
        if (text.length <= 500) return text;
        var high = text.charCodeAt(499), low = text.charCodeAt(500);
        var split = high >= 0xD800 && high <= 0xDBFF && low >= 0xDC00 && low <= 0xDFFF;
        return text.slice(0, split ? 499 : 500);
    }

    // 收集互不重叠的命中区间（先到先得），按起点排序。
    function collect(source, compiled) {
        var out = [], occupied = [], date = null;

        function accept(start, end, template, rule) {
            if (start === end) return;
            for (var i = 0; i < occupied.length; i++) {
                var taken = occupied[i];
                if (taken[0] <= start && taken[1] > start) return;
                if (taken[0] >= start && taken[0] < end) return;
            }
            if (date === null) date = new Date();
            occupied.push([start, end]);
            out.push({ start: start, end: end, replacement: limit(expand(template, date)) });
        }

        compiled.forEach(function (item) {
            var rule = item.rule;
            if (item.pattern) {
                var pattern = item.pattern, match;
                pattern.lastIndex = 0;
                while ((match = pattern.exec(source)) !== null) {
                    accept(match.index, match.index + match[0].length, expandGroups(rule.replacement, match), rule);
                    if (match[0].length === 0) pattern.lastIndex++;
                }
            } else {
                var length = rule.original.length;
                for (var from = 0; from <= source.length - length;) {
                    var at = indexOf(source, rule.original, from, rule.ignoreCase);
                    if (at < 0) break;
                    accept(at, at + length, rule.replacement, rule);
                    from = at + length;
                }
            }
        });
        return out.sort(function (a, b) { return a.start - b.start; });
    }

    // 删除隐形字符、全角英数符号转半角；返回归一文本及每个字符在原文中的下标。
    function normalize(source) {
        var text = '', map = [], changed = false;
        for (var i = 0; i < source.length; i++) {
            var c = source.charCodeAt(i), folded;
            if (c === 0x200B || c === 0x200C || c === 0x200D || c === 0xFEFF || c === 0x00AD) folded = -1;
            else if (c === 0x00A0 || c === 0x3000) folded = 0x20;
            else if (c >= 0xFF01 && c <= 0xFF5E) folded = c - 0xFEE0;
            else folded = c;
            if (folded !== c) changed = true;
            if (folded >= 0) {
                text += String.fromCharCode(folded);
                map.push(i);
            }
        }
        if (!changed || text === '' || text === source) return null;
        return { text: text, map: map };
    }

    function matches(source) {
        if (!source || !state.compiled.length) return [];
        var found = collect(source, state.compiled);
        if (!found.length) {
            var normalized = normalize(source);
            if (normalized) {
                found = collect(normalized.text, state.compiled).map(function (m) {
                    return { start: normalized.map[m.start], end: normalized.map[m.end - 1] + 1, replacement: m.replacement };
                });
            }
        }
        return found;
    }

    function replace(source) {
        var found = matches(source);
        if (!found.length) return source;
        var out = '', cursor = 0;
        found.forEach(function (m) {
            out += source.slice(cursor, m.start) + m.replacement;
            cursor = m.end;
        });
        return out + source.slice(cursor);
    }

    // ---- DOM ----

    function editable(node) {
        var doc = node.ownerDocument;
        if (doc && doc.designMode === 'on') return true;
        for (var el = node; el && el.nodeType === 1; el = el.parentNode) {
            var value = el.getAttribute('contenteditable');
            if (value !== null) return value.toLowerCase() !== 'false';
        }
        return false;
    }

    function skippedText(parent) {
        for (var el = parent; el && el.nodeType === 1; el = el.parentNode) {
            if (SKIPPED_TAGS.test(el.nodeName.toUpperCase())) return true;
        }
        return editable(parent);
    }

    /**
     * A value still equal to what was rendered is recomputed from the kept original; any other
     * value was written by the page and becomes the new original.
     */
    function update(owner, name, value, write) {
        var record = state.records.get(owner);
        var slot = record && record[name];
        var base = value;
        if (slot && value === slot.rendered) {
            if (slot.key === state.key) return;
            base = slot.original;
        }
        var out = state.active ? replace(base) : base;
        if (out === base) {
            if (slot) delete record[name];
        } else {
            if (!record) state.records.set(owner, record = {});
            record[name] = { original: base, rendered: out, key: state.key };
        }
        if (value !== out) write(out);
    }

    function processText(node) {
        var parent = node.parentNode;
        if (!parent || parent.nodeType !== 1 || skippedText(parent)) return;
        update(node, 'text', node.nodeValue, function (text) { node.nodeValue = text; });
    }

    function processAttributes(el) {
        if (editable(el)) return;
        ATTRS.forEach(function (name) {
            var value = el.getAttribute(name);
            if (value !== null) update(el, name, value, function (text) { el.setAttribute(name, text); });
        });
    }

    function visit(node) {
        if (node.nodeType === 3) processText(node);
        if (node.nodeType !== 1) return;
        processAttributes(node);
        if (node.shadowRoot) attach(node.shadowRoot);
        if (node.nodeName.toUpperCase() === 'IFRAME') frame(node);
    }

    function scan(root) {
        visit(root);
        var walker = (root.ownerDocument || root).createTreeWalker(root, 0x1 | 0x4);
        for (var node = walker.nextNode(); node; node = walker.nextNode()) visit(node);
    }

    // 同源 iframe：加载后处理其文档；跨源时读不到 contentDocument，跳过。
    function frame(el) {
        if (!state.frames.has(el)) {
            state.frames.add(el);
            el.addEventListener('load', function () { frame(el); });
        }
        var doc = null;
        try {
            doc = el.contentDocument;
        } catch (e) {
            doc = null;
        }
        if (doc && doc.documentElement) attach(doc);
    }

    function attach(root) {
        if (state.seen.has(root)) return;
        state.seen.add(root);
        state.roots.push(root);
        var view = root.defaultView || (root.ownerDocument && root.ownerDocument.defaultView) || window;
        new view.MutationObserver(function (mutations) {
            mutations.forEach(function (m) {
                if (m.type === 'characterData') processText(m.target);
                else if (m.type === 'attributes') processAttributes(m.target);
                else for (var i = 0; i < m.addedNodes.length; i++) scan(m.addedNodes[i]);
            });
        }).observe(root, { childList: true, subtree: true, characterData: true, attributes: true, attributeFilter: ATTRS });
        scan(root);
    }

    state.compiled = compile(snapshot.rules);
    state.active = snapshot.active === true;
    state.key = snapshot.version + '|' + state.active;
    if (state.seen.has(document)) state.roots.slice().forEach(scan);
    else attach(document);
})(/*__GTEXT_SNAPSHOT__*/null);
