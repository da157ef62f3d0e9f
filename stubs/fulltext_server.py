#!/usr/bin/env python3
"""Stand-in for the full-text RSS service (ftr.fivefilters.org/makefulltextfeed.php) that Freader's
reader asks for an article's text. Python standard library only.

GET <any path>?url=<article URL, encoded as the app encodes it>&max=3 fetches that page, extracts its
title and main text, and answers an RSS 2.0 feed with one item: title, link, and the text as HTML in
the description. A page that can't be fetched answers 502, so the app loads the article itself.

Start: python3 stubs/fulltext_server.py [port]   (default 8001, binds 127.0.0.1)
"""
import html
import re
import sys
from html.parser import HTMLParser
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urljoin
from urllib.request import Request, urlopen

VOID = {"img", "br", "hr", "meta", "link", "input", "source", "area", "base", "col", "embed", "param", "track", "wbr"}
SKIP = {"script", "style", "noscript", "nav", "header", "footer", "aside", "form", "iframe", "svg", "button", "select"}
BLOCKS = {"p", "h2", "h3", "h4", "h5", "h6", "li", "blockquote", "pre"}
INLINE = {"a", "b", "strong", "i", "em", "br", "code", "sub", "sup"}


class Node:
    def __init__(self, tag, attrs, parent):
        self.tag, self.attrs, self.parent, self.children, self.score = tag, dict(attrs), parent, [], 0.0

    def text(self):
        return "".join(c if isinstance(c, str) else ("" if c.tag in SKIP else c.text()) for c in self.children)


class TreeBuilder(HTMLParser):
    """Builds a loose element tree; unclosed elements end with their parent, as browsers do."""

    def __init__(self):
        super().__init__(convert_charrefs=True)
        self.root = self.cur = Node("#root", [], None)
        self.title = ""
        self.meta_title = ""

    def handle_starttag(self, tag, attrs):
        if tag in BLOCKS or tag in ("div", "section", "article"):
            self.close_tag("p")  # a block ends an open paragraph
        node = Node(tag, attrs, self.cur)
        self.cur.children.append(node)
        if tag == "meta" and node.attrs.get("property") in ("og:title", "twitter:title"):
            self.meta_title = self.meta_title or node.attrs.get("content") or ""
        if tag not in VOID:
            self.cur = node

    def handle_startendtag(self, tag, attrs):
        self.handle_starttag(tag, attrs)
        if tag not in VOID and self.cur.tag == tag:
            self.cur = self.cur.parent

    def handle_endtag(self, tag):
        self.close_tag(tag)

    def close_tag(self, tag):
        node = self.cur
        while node is not None and node.tag != tag:
            node = node.parent
        if node is not None and node.parent is not None:
            self.cur = node.parent

    def handle_data(self, data):
        if self.cur.tag == "title":
            self.title += data
        self.cur.children.append(data)


def walk(node):
    for child in node.children:
        if not isinstance(child, str) and child.tag not in SKIP:
            yield child
            yield from walk(child)


def inline_html(node, base):
    out = []
    for c in node.children:
        if isinstance(c, str):
            out.append(html.escape(c, quote=False))
        elif c.tag in SKIP:
            continue
        elif c.tag == "br":
            out.append("<br>")
        elif c.tag == "a" and c.attrs.get("href"):
            out.append('<a href="%s">%s</a>' % (html.escape(urljoin(base, c.attrs["href"])), inline_html(c, base)))
        elif c.tag in INLINE:
            out.append("<%s>%s</%s>" % (c.tag, inline_html(c, base), c.tag))
        else:
            out.append(inline_html(c, base))
    return "".join(out)


def image_html(node, base):
    src = node.attrs.get("src") or node.attrs.get("data-src")
    if not src or src.startswith("data:"):
        return ""
    return '<p><img src="%s" alt="%s"></p>' % (html.escape(urljoin(base, src)), html.escape(node.attrs.get("alt", "")))


def extract(page, base):
    """Returns (title, HTML of the main text): the container whose paragraphs hold the most text."""
    tree = TreeBuilder()
    tree.feed(page)
    tree.close()
    title = (tree.meta_title or tree.title).strip()
    if not title:
        h1 = next((n for n in walk(tree.root) if n.tag == "h1"), None)
        title = h1.text().strip() if h1 else base
    for p in (n for n in walk(tree.root) if n.tag in ("p", "pre")):
        text = re.sub(r"\s+", " ", p.text()).strip()
        if len(text) < 25:
            continue
        score = 1 + text.count(",") + min(len(text) / 100.0, 3)
        if p.parent is not None:
            p.parent.score += score
            if p.parent.parent is not None:
                p.parent.parent.score += score / 2
    best = max(walk(tree.root), key=lambda n: n.score, default=None)
    if best is None or best.score == 0:
        return title, ""
    parts = []
    for n in walk(best):
        if n.tag == "img":
            parts.append(image_html(n, base))
        elif n.tag in BLOCKS and not any(a.tag in BLOCKS for a in ancestors(n, best)):
            body = inline_html(n, base).strip()
            if body and not (n.tag.startswith("h") and n.text().strip() == title):
                parts.append("<%s>%s</%s>" % (n.tag, body, n.tag))
    return title, "\n".join(p for p in parts if p)


def ancestors(node, stop):
    node = node.parent
    while node is not None and node is not stop:
        yield node
        node = node.parent


def fetch(url):
    with urlopen(Request(url, headers={"User-Agent": "Mozilla/5.0 (fulltext stand-in)"}), timeout=15) as resp:
        raw = resp.read()
        charset = resp.headers.get_content_charset()
        final_url = resp.geturl()
    if not charset:
        m = re.search(rb'<meta[^>]+charset=["\']?([\w-]+)', raw[:4096], re.I)
        charset = m.group(1).decode("ascii") if m else "utf-8"
    try:
        return raw.decode(charset, errors="replace"), final_url
    except LookupError:
        return raw.decode("utf-8", errors="replace"), final_url


def article_url(query):
    # The app encodes / ? = # & and drops "http://", so the raw query splits safely on '&'.
    for pair in query.split("&"):
        if pair.startswith("url="):
            url = unquote(pair[4:]).strip()
            return url if re.match(r"^[a-zA-Z][a-zA-Z0-9+.-]*://", url) else "http://" + url
    return None


def rss(url, title, text):
    esc = lambda s: html.escape(s, quote=False)
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0"><channel>'
            "<title>%s</title><link>%s</link><description>Full text of %s</description>\n"
            "<item><title>%s</title><link>%s</link><description>%s</description></item>\n"
            "</channel></rss>\n") % (esc(title), esc(url), esc(url), esc(title), esc(url), esc(text))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        query = self.path.split("?", 1)[1] if "?" in self.path else ""
        url = article_url(query)
        if not url:
            return self.send_error(400, "missing url parameter")
        try:
            page, final_url = fetch(url)
        except Exception as ex:  # unreachable page, HTTP error, timeout
            return self.send_error(502, "cannot fetch %s: %s" % (url, ex))
        title, text = extract(page, final_url)
        body = rss(url, title, text).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/rss+xml; charset=UTF-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8001
    print("full-text stand-in on http://127.0.0.1:%d/makefulltextfeed.php?url=" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
