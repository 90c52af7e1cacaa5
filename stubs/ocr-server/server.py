#!/usr/bin/env python3
# Stand-in server for the remote OCR and translation services the app calls (Tencent AI general
# OCR, Tencent AI text translate, Google-Vision-style text detection), which can't be had here.
# It does the work for real by handing on to Debian's tesseract (recognition) and apertium
# (translation). Python 3 standard library only.
#   POST /fcgi-bin/ocr/ocr_generalocr     form: image (base64), app_id, time_stamp, nonce_str, sign
#       -> {"ret":0,"msg":"ok","data":{"item_list":[{"itemstring":..,"itemcoord":[{x,y,width,height}]}]}}
#   POST /fcgi-bin/nlp/nlp_texttranslate  form: text ("@"-separated blocks), source, target, ...
#       -> {"ret":0,"msg":"ok","data":{"source_text":..,"target_text":..}}  (blocks kept, joined by "@")
#   POST any path containing "annotate"   JSON {"requests":[{"image":{"content":b64},"features":[..]}]}
#       -> {"responses":[{"textAnnotations":[{"description":..}],"fullTextAnnotation":{"text":..}}]}
# The sign is not checked (the key is unknown); missing image/text answers a non-zero ret.
# Usage: python3 server.py PORT   (0 = any free port). Prints "PORT <n>" first. Listens on the
# loopback only. Stops on SIGTERM, SIGINT, or when stdin (if a pipe) reaches end of file.
import base64
import binascii
import json
import os
import signal
import stat
import subprocess
import sys
import threading
from concurrent.futures import ThreadPoolExecutor
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

MODES_DIR = "/usr/share/apertium/modes"
# The app's language codes (Tencent style, plus ISO 639-1) to apertium's ISO 639-3 codes.
LANG = {"zh": "zho", "en": "eng", "jp": "jpn", "ja": "jpn", "kr": "kor", "ko": "kor",
        "fr": "fra", "es": "spa", "it": "ita", "de": "deu", "tr": "tur", "ru": "rus",
        "pt": "por", "vi": "vie", "id": "ind", "ms": "msa", "th": "tha", "ca": "cat",
        "gl": "glg"}
IMAGE_MAGIC = (b"\x89PNG", b"\xff\xd8\xff", b"GIF8", b"BM", b"II*\x00", b"MM\x00*", b"RIFF")


def tesseract_langs():
    out = subprocess.run(["tesseract", "--list-langs"], capture_output=True, text=True).stdout
    langs = [l.strip() for l in out.splitlines()[1:] if l.strip() and l.strip() != "osd"]
    return "+".join(langs) or "eng"


OCR_LANGS = tesseract_langs()


def decode_image(b64):
    """Base64 text -> image bytes, or None if it is not a picture tesseract can read."""
    try:
        data = base64.b64decode(b64 or "")
    except (binascii.Error, ValueError):
        return None
    # tesseract reads non-image input as a list of file names, so only pictures go on.
    return data if data.startswith(IMAGE_MAGIC) else None


def recognize(image):
    """Runs tesseract; returns lines as [text, left, top, right, bottom], or None on failure."""
    env = dict(os.environ, OMP_THREAD_LIMIT="1")
    p = subprocess.run(["tesseract", "-", "-", "-l", OCR_LANGS, "tsv"], input=image,
                       capture_output=True, env=env, timeout=60)
    if p.returncode != 0:
        return None
    lines = {}
    for row in p.stdout.decode("utf-8", "replace").splitlines()[1:]:
        f = row.split("\t")
        if len(f) < 12 or f[0] != "5" or not f[11].strip():
            continue
        key = tuple(int(v) for v in f[1:5])  # page, block, paragraph, line
        x, y, w, h = (int(v) for v in f[6:10])
        if key not in lines:
            lines[key] = [f[11].strip(), x, y, x + w, y + h]
        else:
            ln = lines[key]
            ln[0] += " " + f[11].strip()
            ln[1:] = [min(ln[1], x), min(ln[2], y), max(ln[3], x + w), max(ln[4], y + h)]
    return [lines[k] for k in sorted(lines)]


def translate_block(text, pair):
    if not text.strip():
        return text
    p = subprocess.run(["apertium", "-u", pair], input=text, capture_output=True, text=True,
                       timeout=60)
    if p.returncode != 0:
        raise RuntimeError(p.stderr.strip())
    return p.stdout.rstrip("\n")


def tencent_ocr(form):
    if not form.get("image"):
        return {"ret": 4096, "msg": "parameter invalid: image", "data": {}}
    image = decode_image(form["image"])
    lines = recognize(image) if image else None
    if lines is None:
        return {"ret": 16402, "msg": "image not valid", "data": {}}
    items = [{"itemstring": t, "itemcoord": [{"x": l, "y": tp, "width": r - l, "height": b - tp}]}
             for t, l, tp, r, b in lines]
    return {"ret": 0, "msg": "ok", "data": {"item_list": items}}


def tencent_translate(form):
    text, source, target = form.get("text"), form.get("source"), form.get("target")
    if not text or not source or not target:
        return {"ret": 4096, "msg": "parameter invalid: text, source and target are required",
                "data": {}}
    pair = LANG.get(source, source) + "-" + LANG.get(target, target)
    if not pair.replace("-", "").replace("_", "").isalnum() or not os.path.isfile(os.path.join(MODES_DIR, pair + ".mode")):
        return {"ret": 16393, "msg": "language pair not supported: %s-%s" % (source, target),
                "data": {}}
    try:
        with ThreadPoolExecutor(os.cpu_count() or 2) as pool:  # one apertium run per block
            out = "@".join(pool.map(lambda block: translate_block(block, pair), text.split("@")))
    except (RuntimeError, subprocess.TimeoutExpired) as e:
        return {"ret": 16394, "msg": "translation failed: %s" % e, "data": {}}
    return {"ret": 0, "msg": "ok", "data": {"source_text": text, "target_text": out}}


def annotate(body):
    try:
        requests = json.loads(body)["requests"]
    except (ValueError, KeyError, TypeError):
        return 400, {"error": {"code": 400, "message": "Invalid JSON payload received.",
                               "status": "INVALID_ARGUMENT"}}
    responses = []
    for req in requests:
        content = ((req or {}).get("image") or {}).get("content")
        image = decode_image(content) if isinstance(content, str) else None
        lines = recognize(image) if image else None
        if lines is None:
            responses.append({"error": {"code": 3, "message": "Bad image data."}})
        elif not lines:
            responses.append({})  # Vision answers an empty object when it finds no text
        else:
            text = "".join(t + "\n" for t, *_ in lines)
            box = [min(l[1] for l in lines), min(l[2] for l in lines),
                   max(l[3] for l in lines), max(l[4] for l in lines)]
            poly = {"vertices": [{"x": box[0], "y": box[1]}, {"x": box[2], "y": box[1]},
                                 {"x": box[2], "y": box[3]}, {"x": box[0], "y": box[3]}]}
            responses.append({"textAnnotations": [{"description": text, "boundingPoly": poly}],
                              "fullTextAnnotation": {"text": text}})
    return 200, {"responses": responses}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        path = self.path.split("?", 1)[0]
        if path.endswith("/fcgi-bin/ocr/ocr_generalocr") or \
                path.endswith("/fcgi-bin/nlp/nlp_texttranslate"):
            qs = parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
            form = {k: v[0] for k, v in qs.items()}
            ocr = path.endswith("ocr_generalocr")
            status, answer = 200, tencent_ocr(form) if ocr else tencent_translate(form)
        elif "annotate" in path:
            status, answer = annotate(body)
        else:
            status, answer = 404, {"error": {"code": 404, "message": "no such path"}}
        data = json.dumps(answer, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):  # quiet, so an unread stderr pipe never fills up
        pass


def main():
    server = ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 0),
                                 Handler)
    print("PORT %d" % server.server_address[1], flush=True)

    def stop(*_):
        os._exit(0)

    def watch_stdin():
        while os.read(0, 65536):
            pass
        stop()

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    if stat.S_ISFIFO(os.fstat(0).st_mode):  # a parent's pipe: its end stops the server
        threading.Thread(target=watch_stdin, daemon=True).start()
    server.serve_forever()


if __name__ == "__main__":
    main()
