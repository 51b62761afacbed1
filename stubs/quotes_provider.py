"""Stand-in for the quotes provider's API, which cannot be had here.

Answers on 127.0.0.1:PORT as an HTTP proxy would, so a JVM started with
-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT sends GraphData's requests here unchanged.
Every answer is computed from DATAFILE (see stubs/quotes.json): ticks are given by time of day
and served as today's, closes by their date.

    python3 stubs/quotes_provider.py PORT DATAFILE
"""
import calendar
import datetime
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


def months_ago(day, months):
    year, month = divmod(day.year * 12 + day.month - 1 - months, 12)
    return datetime.date(year, month + 1, min(day.day, calendar.monthrange(year, month + 1)[1]))


def answer(instruments, params):
    today = datetime.date.today().isoformat()
    feed = params.get("o", [""])[0]
    codes = params.get("i", [""])[0].split(",")
    if feed == "instruments":
        return [{"id": i["id"], "n": i["n"], "t": i["t"]} for i in instruments.values()]
    if feed == "snap":
        rows = []
        for code in codes:
            if code in instruments:
                i = instruments[code]
                time, price = max(i["ticks"])
                rows.append({"id": code, "dt": today + " " + time, "i": price, "c": max(i["closes"])[1]})
        return rows
    i = instruments.get(codes[0])
    if i is None:
        return []
    if feed == "intra":
        return [{"dt": today + " " + time, "i": price} for time, price in sorted(i["ticks"])]
    if feed == "hist":
        since = months_ago(datetime.date.today(), int(params.get("m", ["0"])[0])).isoformat()
        return [{"dt": date, "c": close} for date, close in sorted(i["closes"]) if date > since]
    return []


class Handler(BaseHTTPRequestHandler):

    def do_GET(self):
        body = json.dumps(answer(self.server.instruments, parse_qs(urlsplit(self.path).query))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    with open(sys.argv[2]) as f:
        server.instruments = {i["id"]: i for i in json.load(f)["instruments"]}
    server.serve_forever()
