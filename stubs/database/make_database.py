# Builds the app's assets from the sources beside this script:
#   src/main/assets/database.db  (first local database) from database.sql
import os, sqlite3
here = os.path.dirname(os.path.abspath(__file__))
assets = os.path.join(here, '..', '..', 'src', 'main', 'assets')
os.makedirs(assets, exist_ok=True)
out = os.path.join(assets, 'database.db')
if os.path.exists(out):
    os.remove(out)
db = sqlite3.connect(out)
db.executescript(open(os.path.join(here, 'database.sql'), encoding='utf-8').read())
db.commit()
db.close()
